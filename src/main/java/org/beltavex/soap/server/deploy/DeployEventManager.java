package org.beltavex.soap.server.deploy;

/**
 * <p>部署事件管理器接口。</p>
 * <p>部署事件的发起者实现此接口。</p>
 */
public interface DeployEventManager {

  /**
   * 新增一个部署事件监听器。
   * @param listener 部署事件监听器接口
   */
  public void addDeployEventListener(DeployEventListener listener);
  
  /**
   * 通知部署事件监听器接口：服务被部署。
   * @param deployInfo 部署信息
   * @throws DeployException 如果服务部署失败
   */
  public void notifyDeploy(DeployInfo deployInfo) throws DeployException;
  
  /**
   * 通知部署事件监听器接口：服务被取消部署（停用）。
   * @param deployInfo 部署信息
   * @throws DeployException 如果服务停用失败
   */
  public void notifyUndeploy(DeployInfo deployInfo) throws DeployException;
  
  /**
   * 删除一个部署事件监听器。
   * @param listener 部署事件监听器接口
   */
  public void removeDeployEventListener(DeployEventListener listener);
}
