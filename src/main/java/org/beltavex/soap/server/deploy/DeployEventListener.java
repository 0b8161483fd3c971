package org.beltavex.soap.server.deploy;

/**
 * <p>部署事件监听器接口。</p>
 * <p>
 *   部署事件的发起者把发生的部署事件传给订阅该部署事件的监听器接口。
 * </p>
 */
public interface DeployEventListener {

  /**
   * 服务被部署时调用。
   * @param deployInfo 部署信息
   * @throws DeployException 如果服务部署失败
   */
  public void onDeploy(DeployInfo deployInfo) throws DeployException;
  
  /**
   * 服务被取消部署（停用）时调用。
   * @param deployInfo 部署信息
   * @throws DeployException 如果服务停用失败
   */
  public void onUndeploy(DeployInfo deployInfo) throws DeployException;
}
