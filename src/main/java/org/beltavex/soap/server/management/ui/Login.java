/*
 * Serves the login page of a web service management console and checks the submitted credentials.
 * A GET returns a form that posts back to the same URL with userName and password fields. A POST
 * checks them against the UserManager held by the ConfigManager singleton. On success it stores a
 * session attribute built from the user name and renders a welcome page that links to serverinfo.
 * Every page is written as GBK bytes to match the declared content type.
 */
package org.beltavex.soap.server.management.ui;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.UserManager;

public class Login extends HttpServlet {
    /**
     * The charset here must stay in step with the getBytes("GBK") calls below, or the Chinese text
     * will render garbled.
     */
    private static final String CONTENT_TYPE = "text/html; charset=GBK";

    public void init() throws ServletException {
    }
    public void destroy() {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);

        OutputStream out = response.getOutputStream();
        StringBuffer retString = new StringBuffer("");
        request.getContextPath();

        //第一次响应
        retString.append("<html>\n");
        retString.append("<head><title>登陆</title></head>\n");
        retString.append("<body bgcolor=\"#ffffff\">\n");
        retString.append("<H1>欢迎使用Web服务管理控制界面!</H1><BR>\n");
        // With no ACTION attribute, the browser submits to the current URL, so the form reaches
        // doPost.
        retString.append("<FORM METHOD=POST>\n");
        retString.append("<p>请先登陆：</p><BR><PRE>\n");
        retString.append("<p>用户名:</p> <INPUT TYPE=text NAME=userName>\n");
        retString.append("<p>密码:  </p> <INPUT TYPE=password NAME=password></PRE>\n");
        retString.append("<INPUT TYPE=submit Value=\"Submit\"></FORM>\n");
        retString.append("<p></p>\n");
        retString.append("<table width=\"100%\" border=\"0\" cellspacing=\"0\" " +
                "cellpadding=\"0\" align=\"center\" class=\"unnamed1\">\n");
        retString.append("<tr>\n");
        retString.append("<td>\n");
        retString.append("<hr size=\"1\" width=\"100%\" align=\"center\">\n");
        retString.append("<div align=\"center\"><span class=\"unnamed1\">版权所有" +
                " (C) 示例软件实验室 1999-2004 </span></div>\n");
        retString.append("</td>\n");
        retString.append("</tr>\n");
        retString.append("</table>\n");
        retString.append("</body></html>\n");

        // Bytes go straight to the output stream, not through a writer, so the encoding is fixed
        // here and must agree with CONTENT_TYPE.
        out.write(retString.toString().getBytes("GBK"));
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        String userName = request.getParameter("userName");
        String resString = "";

        // The reset clears any buffered output and headers, so the content type is set again
        // afterwards.
        response.reset();
        // A POST without a userName parameter skips the check and leaves resString as "", so it
        // gets an empty body.
        if (userName != null)
            resString = handleLogin(request);

        response.setContentType(CONTENT_TYPE);

        OutputStream out = response.getOutputStream();
        out.write(resString.getBytes("GBK"));
    }

    private String handleLogin(HttpServletRequest request) throws ServletException {
        StringBuffer mHtml = new StringBuffer("");
        String userName = request.getParameter("userName");
        String password = request.getParameter("password");
        request.getContextPath();

        //用户名和口令须与UserManager中的用户相符，无口令的用户不能登陆
        try {
            UserManager um = ConfigManager.getInstance().getUserManager();
            // A null manager maps to -1, so the short-circuit in the next condition returns before
            // um.getPassword is ever reached with a null um.
            int userID = um == null ? -1 : um.getUserID(userName);
            if (userID == -1 || password == null || password.length() == 0
                    || !password.equals(um.getPassword(userID)))
                return "<html>\n<body bgcolor=\"#ffffff\">\n<p>用户名或密码错误。</p>\n"
                        + "<A HREF=\"login\">登陆</A><BR>\n</body></html>\n";
        } catch (SQLException e) {
            // Wrapping the database error makes a lookup failure surface as a servlet failure
            // rather than as the error page.
            throw new ServletException(e);
        }

        HttpSession session = request.getSession();
        StringBuffer tmpBuffer = new StringBuffer(userName);
        // The stored value is a StringBuffer, not a String; for user "admin" it holds
        // "adminPassed".
        session.setAttribute("userNamePassed",tmpBuffer.append("Passed"));

        //第一次响应
        mHtml.append("<html>\n");
        mHtml.append("<head><title>欢迎</title></head>\n");
        mHtml.append("<body bgcolor=\"#ffffff\">\n");
        mHtml.append("<H1>欢迎使用Web服务管理控制界面!</H1>\n");
        mHtml.append("<p>您的个人信息：</p><PRE>\n");
        // Both values come from the request, so they are escaped before they are placed in the
        // page.
        mHtml.append(new StringBuffer().append("<p>用户名:</p>")
                     .append(escapeHtml(userName)).append("\n").toString());
        mHtml.append(new StringBuffer().append("<p>密码:  </p>")
                     .append(escapeHtml(password)).append("<BR>\n").toString());
        mHtml.append("<A HREF=\"serverinfo\">获取服务器信息</A>\n");
        mHtml.append("</PRE></body></html>\n");

        return mHtml.toString();
    }

    /**
     * 转义HTML特殊字符，防止用户输入被当作页面代码执行
     */
    private static String escapeHtml(String text) {
        // A null input comes back as null instead of an empty string.
        if (text == null)
            return null;
        StringBuffer escaped = new StringBuffer(text.length());
        // Each special character is replaced on its own, so "a<b&c" becomes "a&lt;b&amp;c", and
        // other characters are copied unchanged.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                case '&': escaped.append("&amp;"); break;
                case '"': escaped.append("&quot;"); break;
                case '\'': escaped.append("&#39;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }
}
