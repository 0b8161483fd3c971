/*
 * Handles a wsar upload: it takes the service name and uploaded file from the form, asks the
 * management MBean (located through Utils) whether that name is already deployed, then either
 * forwards to DeployFailed with a "warning" attribute or passes the file bytes to the MBean's
 * deploy operation and forwards to DeploySuccess. A malformed MBean name and any failure of an
 * invocation are both rethrown as ServletException. The temporary upload is destroyed only on the
 * success path.
 */
package org.beltavex.soap.server.management.admin.deploy;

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
import org.apache.struts.upload.FormFile;

/**
 * 部署Web服务的Action类
 */
public class DeployAction extends Action {
    /**
     * 真正的执行方法
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws ServletException {
        //用户上传的wsar文件
        WSARUpLoadForm uploadForm = (WSARUpLoadForm) form;
        String serviceName = uploadForm.getServiceName();
        FormFile file = uploadForm.getWsarFile();

        //准备从MBeanServer调用管理MBean
        MBeanServer mbServer = Utils.getMBeanServer();
        ObjectName mbName = null;
        try {
            mbName = Utils.getXLinkerMBeanName();
        }
        catch (MalformedObjectNameException ex) {
            throw new ServletException(ex);
        }

        //检查给定的服务名称是否已经被使用
        Boolean isDeploy = null;
        try {
            // The name check runs before deploy, so a taken name reaches DeployFailed without
            // deploy being called. The Boolean result is unboxed at the if below, so a null return
            // would throw NullPointerException.
            isDeploy = (Boolean) mbServer.invoke(mbName, "isWebServiceDeployed",
                    new Object[] {serviceName}, new String[] { "java.lang.String"});
        }
        catch (Exception e) {
            throw new ServletException(e);
        }
        if (isDeploy) {
            //告知用户服务名称已经被使用
            //并返回部署失败的响应
            request.setAttribute("warning", "deploy.service.alreadydeployed");
            return mapping.findForward("DeployFailed");
        }

        //部署
        try {
            // The signature strings must match the MBean operation. "[B" is the JVM name for
            // byte[], which here carries the whole file content that getFileData reads into
            // memory.
            mbServer.invoke(mbName, "deploy",
                    new Object[] {serviceName, file.getFileData()},
                    new String[] {"java.lang.String", "[B"});
        }
        catch (Exception e) {
            //报告异常
            throw new ServletException(e);
        }

        //用户上传的wsar文件已经没有用了，
        //告知Struts删除其在服务器端的临时文件
        file.destroy();

        //返回部署成功响应
        return mapping.findForward("DeploySuccess");
    }
}
