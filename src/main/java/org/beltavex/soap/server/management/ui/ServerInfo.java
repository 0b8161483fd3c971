/*
 * Servlet serving a GBK-encoded HTML admin console for the SOAP engine. GET always answers with
 * identifyUsers's page, which is a menu of POST forms when the session carries userNamePassed and
 * a login prompt otherwise. POST dispatches on the "select" parameter to one of three results: a
 * frameset, an engine information page built from JMX attributes, or an engine start or stop
 * followed by a report of EngineState. Start and stop are guarded by the same session attribute.
 * Every page is built in a StringBuffer and written as GBK bytes at the end.
 */
package org.beltavex.soap.server.management.ui;

import java.io.IOException;
import java.io.OutputStream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.beltavex.soap.server.SOAPEngine;
import org.beltavex.soap.server.management.admin.Utils;

public class ServerInfo extends HttpServlet {
    /**
     * The declared charset must match the GBK encoding used when doGet and doPost write bytes,
     * otherwise the Chinese text shows garbled.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init() throws ServletException {
    }
    public void destroy() {
    }

    /**
     * 返回显示引擎信息的HTML页面
     */
    private StringBuffer displayEngineInfo() {
        StringBuffer retString = new StringBuffer("");

        //利用找到的MBeans对象 找出引擎名 引擎描述 最大并发连接数 部署目录 和工作目录常量值 并存入到各变量当中，在后面的回复信息中一一列出来
        MBeanServer server = (MBeanServer)MBeanServerFactory.findMBeanServer(null).get(0);
        ObjectName mbName = null;
        try {
            mbName = new ObjectName("ACT:service=ACTSOAPEngine");
        }
        catch (Exception e) {
        }
        String engineName = null;
        String engineDesc = null;
        int maxProcessors = 0;
        String deployDir = null;
        String workingDir = null;
        long deployerUpdateInterval = 0;
        // All reads share one try, so the first failing attribute leaves itself and every later
        // one at its default. For example, if MaxProcessors is missing, the page shows 0 for it,
        // null for both directories and 0 for the interval.
        try {
            engineName = (String)server.getAttribute(mbName, "EngineName");
            engineDesc = (String)server.getAttribute(mbName, "EngineDescription");
            maxProcessors = ((Integer)server.getAttribute(mbName, "MaxProcessors")).intValue();
            deployDir = (String)server.getAttribute(mbName, "DeployDir");
            workingDir = (String)server.getAttribute(mbName, "WorkingDir");
            deployerUpdateInterval = ((Long)server.getAttribute(mbName, "DeployerUpdateInterval")).longValue();
        }
        catch (Exception e) {
        }

        //以下是HTML页面头  显示引擎名称和引擎信息
        retString.append("<html>\n");
        retString.append("<head><title>Web服务信息列表</title></head>\n");

        retString.append("<body bgcolor=\"#FFFFFF\" text=\"#000000\" " +
                         "leftmargin=\"0\" topmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">");
        retString.append("<span><br>引擎名称:</span>");
        retString.append("<hr size=1>");
        retString.append(new StringBuffer().append("<p>")
                         .append(engineName).append("</p>").toString());
        retString.append("<span><br>引擎信息:</span>");
        retString.append("<hr size=1>");
        retString.append(new StringBuffer().append("<li>引擎描述: ").append(engineDesc)
                         .append("</li>\n").toString());
        retString.append("<p></p>\n");
        retString.append(new StringBuffer().append("<li>最大并发请求数: ").append(maxProcessors)
                         .append("</li>\n").toString());
        retString.append("<p></p>\n");
        retString.append(new StringBuffer().append("<li>部署路径: ").append(deployDir)
                         .append("</li>\n").toString());
        retString.append("<p></p>\n");
        retString.append(new StringBuffer().append("<li>工作路径: ").append(workingDir)
                         .append("</li>\n").toString());
        retString.append("<p></p>\n");
        // The value is shown as read from the attribute, labelled as milliseconds with no
        // conversion.
        retString.append(new StringBuffer().append("<li>自动部署更新间隔: ").append(deployerUpdateInterval)
                         .append(" (毫秒)</li>\n").toString());
        retString.append("<p></p>\n");
        retString.append("</body></html>\n");
        return retString;
    }
    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        // reset clears buffered output and headers before the content type is set. It throws
        // IllegalStateException if the response is already committed.
        response.reset();
        response.setContentType(CONTENT_TYPE);

        OutputStream out = response.getOutputStream();
        String retString = "";

        // GET never performs an operation. It only shows the menu or the login prompt, depending
        // on the session.
        retString = identifyUsers(request);
        out.write(retString.getBytes("GBK"));
    }

    /**
     * 控制信息处理函数
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        StringBuffer retString = new StringBuffer("");
        response.reset();
        request.getContextPath();
        // The value arrives in the query string of the menu forms built by identifyUsers, for
        // example serverinfo?select=startEngine.
        String op = request.getParameter("select");

        if (null != op) {
            // Builds a two-frame page with setUpTree.do in the left 20% and
            // service/listServices.do in the right 80%, both as relative URLs.
            if (op.equals("serviceInfo")) {//获取已安装的Web服务信息列表
                retString.append("<html>\n");
                 retString.append("<head><title>Web服务信息列表</title></head>\n");
                 retString.append("<FRAMESET cols=\"20%,80%\">\n");
                 retString.append("<FRAME src=\"setUpTree.do\" name=serverinfo>\n");
                 retString.append("<FRAME src=\"service/listServices.do\" name=content>\n");
                 retString.append("</FRAMESET>\n");
                 retString.append("</html>\n");

            }
            else if (op.equals("serverInfo")) {//显示引擎信息给浏览器客户
                // Replaces the buffer instead of appending to it, because displayEngineInfo
                // returns a complete page.
                retString = displayEngineInfo();
            }
            else if ((op.equals("startEngine") || op.equals("stopEngine"))
                     && (request.getSession(false) == null
                         || request.getSession(false).getAttribute("userNamePassed") == null)) {//未登录用户不能开启或关闭服务引擎
                // Start and stop need userNamePassed in an existing session, and getSession(false)
                // checks without creating a session. Without the attribute, identifyUsers creates
                // a session that has no attribute, so the user gets the login prompt.
                retString.append(identifyUsers(request));
            }
            else if (op.equals("startEngine") || op.equals("stopEngine"))
            {//开启或关闭服务引擎，然后显示引擎状态
                MBeanServer server = Utils.getMBeanServer();
                ObjectName mbName = null;
                retString.append("<html>\n");
                retString.append("<head><title>服务引擎状态</title></head>\n");
                retString.append("<body bgcolor=\"#ffffff\">\n");
                try {
                    mbName = Utils.getXLinkerMBeanName();
                    // The select value, startEngine or stopEngine, is used directly as the MBean
                    // operation name, with no arguments.
                    server.invoke(mbName, op, null, null);
                }
                catch (Exception e) {//如引擎已在运行时再开启，原因在MBeanException之内
                    // The MBean server wraps an exception thrown by the operation, so its cause
                    // carries the engine's own message, as when starting an engine that is already
                    // running.
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    retString.append("<p>操作失败: ").append(cause.getMessage()).append("</p>\n");
                }
                try {
                    // The state is queried whether or not the operation succeeded, so the page
                    // reports the state after the attempt. If the name lookup failed, mbName is
                    // null and the state line is silently left out.
                    int state = ((Integer)server.getAttribute(mbName, "EngineState")).intValue();
                    retString.append("<p>服务引擎状态: ").append(stateText(state)).append("</p>\n");
                }
                catch (Exception e) {
                }
                retString.append("</body></html>\n");
        }
        else if (op.equals("deploy")) {//部署服务
            // deploy and undeploy produce only a bare label with no page markup. Any select value
            // not matched above produces an empty body.
            retString.append("部署服务");

        }
        else if (op.equals("undeploy")) {//反部署服务
            retString.append("反部署服务");

        }
        }//有参数
        else {
            // With no select parameter, a generic page echoes the request method, which in doPost
            // is POST.
            retString.append("<html>");
            retString.append("<head><title>WebServiceInfo</title></head>");
            retString.append("<body bgcolor=\"#ffffff\">");

            retString.append(new StringBuffer()
                             .append("<p>The servlet has received a ")
                             .append(request.getMethod())
                             .append(". This is the reply.</p>")
                             .toString());

            retString.append("</body></html>");
        }//没有参数

        //以下语句是输出结果给浏览器用户
        response.setContentType(CONTENT_TYPE);
        OutputStream out = response.getOutputStream();
        // The whole page is written at once as GBK bytes, matching CONTENT_TYPE.
        out.write(retString.toString().getBytes("GBK"));
    }

    /**
     * 引擎状态码的文字说明: 运行, 停止, 其他状态显示状态码
     */
    static String stateText(int state) {
        // Maps the two engine constants to 运行 or 停止. Any other code appears as its decimal number.
        return state == SOAPEngine.SOAPENGINE_STATE_RUNNING ? "运行"
               : state == SOAPEngine.SOAPENGINE_STATE_STOPPED ? "停止" : String.valueOf(state);
    }

    /**
     * 根据会话判断用户是否已登录，返回相应的页面
     */
    static String identifyUsers(HttpServletRequest request)
    {
        StringBuffer retString = new StringBuffer("");
        request.getContextPath();
        // getSession() creates a session when none exists, so session is not null here and a first
        // visit takes the login branch.
        HttpSession session = request.getSession();
        Object userNamePassed = null;
        if (session != null)
            userNamePassed = session.getAttribute("userNamePassed");

        //通过session判定用户身份是否合法
        if (session != null && userNamePassed != null) {//响应第二次请求
            retString.append("<html>\n");
            retString.append("<head><title>Welcome!</title></head>\n");
            retString.append("<body bgcolor=\"#ffffff\">\n");
            retString.append("<p>欢迎使用Web服务控制管理器！</p>\n");
            retString.append("<p>请选择您要进行的操作：</p>\n");
            retString.append("<FORM ACTION=\"serverinfo?select=serviceInfo\" METHOD=POST>\n");
            retString.append("<INPUT TYPE=submit VALUE=\" 查看Web服务信息\">\n");
            retString.append("</FORM>\n");
            retString.append("<FORM ACTION=\"serverinfo?select=serverInfo\" METHOD=POST>\n");
            retString.append("<INPUT TYPE=submit VALUE=\"查看服务引擎状态\">\n");
            retString.append("</FORM>\n");
            retString.append("<FORM ACTION=\"serverinfo?select=startEngine\" METHOD=POST>\n");
            retString.append("<INPUT TYPE=submit VALUE=\"  开启服务引擎  \">\n");
            retString.append("</FORM>\n");
            retString.append("<FORM ACTION=\"serverinfo?select=stopEngine\" METHOD=POST>\n");
            retString.append("<INPUT TYPE=submit VALUE=\"  关闭服务引擎  \">\n");
            retString.append("</FORM>\n");
            // Deploy and undeploy are links to Struts actions rather than POSTs to this servlet.
            // Undeploy starts from the service list page.
            retString.append("<a href=deploy/upload.do>部署服务</a>\n");
            retString.append("<a href=service/listServices.do>反部署服务</a>\n");
            retString.append("<FORM ACTION=\"installvalidator\" METHOD=GET>\n");
            retString.append("<INPUT TYPE=submit VALUE=\"  验证服务器安装完整性  \">\n");
            retString.append("</FORM>\n");
            retString.append("</body></html>\n");
        }
        else {// 第一次请求
            retString.append("<html>\n");
            retString.append("<head><title>请先登陆</title></head>\n");
            retString.append("<body bgcolor=\"#ffffff\">\n");
            retString.append("<p>非法操作：未通过身份验证用户，请您先登陆。</p>\n");//没有用户身份验证
            retString.append("<A HREF=\"login\">登陆</A><BR>\n");
            retString.append("</body></html>\n");
        }
        return retString.toString();
    }
}
