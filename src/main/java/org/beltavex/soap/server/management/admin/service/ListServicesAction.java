/*
 * Lists deployed web services. It reads the management MBean's DeployedWebServices attribute as a
 * HashMap, stores the map's keys as an Object array in the request attribute "Services", and
 * forwards to Services for rendering. JMX errors are rethrown as ServletException.
 */
package org.beltavex.soap.server.management.admin.service;

import java.util.HashMap;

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
 * 列出已经部署的Web服务
 */
public class ListServicesAction extends Action {
    /**
     * 真正的处理方法
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {
        //准备从MBeanServer调用管理MBean
        MBeanServer mbServer = Utils.getMBeanServer();
        ObjectName mbName = null;
        try {
            mbName = Utils.getXLinkerMBeanName();
        }
        catch (MalformedObjectNameException ex) {
            throw new ServletException(ex);
        }

        //得到已经部署的Web服务列表
        HashMap services = null;
        try {
            // Only the map's keys reach the view; its values are ignored. The cast requires the
            // attribute to be a HashMap, and a null result would fail at keySet below. An empty
            // map yields an empty array.
            services = (HashMap) mbServer.getAttribute(mbName, "DeployedWebServices");
        }
        catch (Exception ex) {
            throw new ServletException(ex);
        }

        //把列表放入request中
        request.setAttribute("Services", services.keySet().toArray());

        //返回ListServices Action
        //请调整struts-config中定义的Services转向到符合你的应用的面貌
        return mapping.findForward("Services");
    }
}
