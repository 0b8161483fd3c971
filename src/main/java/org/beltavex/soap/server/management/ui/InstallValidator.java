/*
 * Serves an HTML page that checks a server install: whether the engine MBean answers and in which
 * state, whether the config file exists, and whether the deploy and working directories exist. A
 * session without the userNamePassed attribute gets the identification output of ServerInfo
 * instead. The page is written as GBK bytes.
 */
package org.beltavex.soap.server.management.ui;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.management.admin.Utils;

/**
 * 验证服务器安装完整性：引擎MBean及其状态、配置文件、部署目录和工作目录是否存在
 */
public class InstallValidator extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        StringBuffer retString = new StringBuffer("");
        // Clears anything already buffered, headers and status included, before this page is
        // written.
        response.reset();

        if (request.getSession().getAttribute("userNamePassed") == null) {//没有用户身份验证
            retString.append(ServerInfo.identifyUsers(request));
        }
        else {
            String state = null;
            String deployDir = null;
            String workingDir = null;
            try {
                MBeanServer server = Utils.getMBeanServer();
                ObjectName mbName = Utils.getXLinkerMBeanName();
                deployDir = (String)server.getAttribute(mbName, "DeployDir");
                workingDir = (String)server.getAttribute(mbName, "WorkingDir");
                // State is read last, so it is non-null only when all three attribute reads
                // succeed; the MBean line uses that as its found flag.
                state = ServerInfo.stateText(((Integer)server.getAttribute(mbName, "EngineState")).intValue());
            }
            catch (Exception e) {//引擎MBean没有注册
            }
            // Any failure above leaves the unread values null, and the matching checks then report
            // them missing.
            String configFile = ConfigManager.getInstance().getConfigFileName();

            retString.append("<html>\n");
            retString.append("<head><title>验证服务器安装完整性</title></head>\n");
            retString.append("<body bgcolor=\"#ffffff\">\n");
            check(retString, "服务引擎MBean ACT:service=ACTSOAPEngine" + (state == null ? "" : " (状态: " + state + ")"),
                  state != null);
            check(retString, "配置文件 " + configFile, new File(configFile).isFile());
            // A null directory is reported missing without touching the file system.
            check(retString, "部署目录 " + deployDir, deployDir != null && new File(deployDir).isDirectory());
            check(retString, "工作目录 " + workingDir, workingDir != null && new File(workingDir).isDirectory());
            retString.append("</body></html>\n");
        }

        response.setContentType(CONTENT_TYPE);
        OutputStream out = response.getOutputStream();
        // Encoded as GBK to match the charset declared in CONTENT_TYPE.
        out.write(retString.toString().getBytes("GBK"));
    }

    /**
     * 输出一行检查结果: 已找到 或 缺失
     */
    private static void check(StringBuffer retString, String item, boolean found) {
        retString.append("<li>").append(item).append(": ").append(found ? "已找到" : "缺失").append("</li>\n");
    }
}
