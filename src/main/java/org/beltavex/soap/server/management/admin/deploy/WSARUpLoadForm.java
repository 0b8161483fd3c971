/*
 * Struts form bean for the upload page. Struts fills its two fields, a service name and the
 * uploaded file, through the setters by matching request parameter names, and DeployAction reads
 * them through the getters.
 */
package org.beltavex.soap.server.management.admin.deploy;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * 上传的wsar文件表单
 */
public class WSARUpLoadForm extends ActionForm {
    private String serviceName;
    /**
     * Struts upload handle. DeployAction reads its content with getFileData and releases its
     * temporary storage with destroy.
     */
    private FormFile wsarFile;

    /**
     * 得到Web服务的名称
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * 得到代表上传的wsar文件的FormFile对象
     */
    public FormFile getWsarFile() {
        return wsarFile;
    }

    /**
     * 请在此方法中设置默认值
     */
    public void reset(ActionMapping actionMapping,
                      HttpServletRequest httpServletRequest) {

    }


    /**
     * 当前不做表单数据验证，所以总是返回null
     */
    public ActionErrors validate(ActionMapping actionMapping,
                                 HttpServletRequest httpServletRequest) {
        // Returning null means validation passes, so the action runs even when the name is empty
        // or no file was sent.
        return null;
    }

    /**
     * 用户通过浏览器通知服务器该Web服务的名称
     * Struts根据名称调用本方法初始化该表单成员
     * @param serviceName 用户通过浏览器通知服务器的Web服务名称
     */
    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    /**
     * Struts文件上传组件，根据用户上传的文件初始化该成员变量
     */
    public void setWsarFile(FormFile wsarFile) {
        this.wsarFile = wsarFile;
    }
}
