package org.beltavex.soap.server.deploy;

import java.io.Serializable;
import java.net.URL;

import org.beltavex.soap.wsdd.Deployment;

/**
 * <p>部署信息描述类。</p>
 * <p>包含服务部署过程中，各个服务对象之间交换时的数据。</p>
 */
public class DeployInfo implements Serializable {
  /**
   * 服务的目标工作部署位置。
   */
  private URL gDestination = null;

  /**
   * 服务的最后更新时间。
   * 用来检测服务的改变并作相应的处理。
   */
  private long gLastModified = 0;

  /**
   * 服务名。
   */
  private String gServiceName = null;

  /**
   * 服务 WSAR 文件的源文件位置。
   */
  private URL gSource = null;

  /**
   * WSDD 部署描述文件。
   */
  private Deployment gWsddDeployment = null;

  /**
   * 获得目标工作部署位置。
   * @return 目标工作部署位置 URL
   */
  public URL getDestination() {
    // Working-space URL: the deploy-directory file name placed under the working directory.
    return this.gDestination;
  }

  /**
   * 获得服务最后更新时间。
   * @return 服务的最后更新时间
   */
  public long getLastModified() {
    return this.gLastModified;
  }

  /**
   * 获得服务名称。
   * @return 服务名称
   */
  public String getServiceName() {
    return this.gServiceName;
  }

  /**
   * 获得服务源。
   * @return 服务源 URL
   */
  public URL getSource() {
    return this.gSource;
  }

  /**
   * 获得 WSDD 部署描述信息。
   * @return WSDD 部署描述信息
   */
  public Deployment getWSDDDeployment() {
    return this.gWsddDeployment;
  }

  /**
   * 设置目标工作部署位置。
   * @param destination 目标工作部署位置 URL
   */
  public void setDestination(URL destination) {
    this.gDestination = destination;
  }

  /**
   * 设置最后更新时间。
   * @param lastModified 服务的最后更新时间
   */
  public void setLastModified(long lastModified) {
    this.gLastModified = lastModified;
  }

  /**
   * 设置服务名称。
   * @param serviceName 服务名称
   */
  public void setServiceName(String serviceName) {
    this.gServiceName = serviceName;
  }

  /**
   * 设置服务源。
   * @param source 服务源 URL
   */
  public void setSource(URL source) {
    this.gSource = source;
  }

  /**
   * 设置 WSDD 部署描述信息。
   * @param wsdd WSDD 部署描述信息
   */
  public void setWSDDDeployment(Deployment wsdd) {
    this.gWsddDeployment = wsdd;
  }
}
