/*
 * Shows one web service's operations. The "service" request parameter is passed to the management
 * MBean's getOperations operation, and the returned List and the service name are stored as the
 * request attributes "operations" and "serviceName" before forwarding to ServiceDetail.
 */
package org.beltavex.soap.server.management.admin.service;

import java.util.List;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.beltavex.soap.server.management.admin.Utils;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 显示特定服务的细节演示动作类
 */
public class ShowServiceDetailAction extends Action {
    /**
     * 真正的执行方法
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        //准备要显示的Web服务名称
        String serviceName = request.getParameter("service");

        //准备从MBeanServer调用管理MBean
        MBeanServer mbServer = Utils.getMBeanServer();
        ObjectName mbName = null;
        try {
            mbName = Utils.getXLinkerMBeanName();
        }
        catch (MalformedObjectNameException ex) {
            throw new ServletException(ex);
        }

        //查询Web服务的所有操作
        List ops = null;
        try {
            // Catching Throwable covers errors as well as exceptions from the invocation,
            // including a ClassCastException if the result is not a List. Each is printed to
            // standard error and then rethrown wrapped in a ServletException.
            ops = (List) mbServer.invoke(mbName, "getOperations", new Object[] { serviceName},
                    new String[] { "java.lang.String"});
        }
        catch (Throwable e) {
            e.printStackTrace();
            throw new ServletException(e);
        }

        //把查询到的结果放入用户请求中
        request.setAttribute("operations", ops);
        // The name is stored next to the operations, so both reach the ServiceDetail view in the
        // same request.
        request.setAttribute("serviceName", serviceName);

        //返回ServiceDetail Action
        //请调整struts-config中定义的ServiceDetail转向到符合你的应用的面貌
        return mapping.findForward("ServiceDetail");
    }
}
