/*
 * Loads role-based access settings from one deployment descriptor parameter into an in-memory
 * runtime, then checks each incoming SOAP call against that runtime. init must run before process.
 * init builds rbacRT, then reads roles with their users, permissions and inheritance, then
 * cardinality constraints, then static and dynamic separation-of-duty sets. process reads the
 * caller's user ID and the requested operation from the message context. It then tries each role
 * the runtime reports as authorized for that user, each in its own short session, until one grants
 * the operation; otherwise it throws RBACHandlerException.
 */
package org.beltavex.soap.server.rbac;

import java.security.Principal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.security.auth.Subject;
import javax.xml.soap.SOAPMessage;

import org.beltavex.rbac.ri0.GeneralHierarchicalRBACWithSSDAndCCAndDSD;
import org.beltavex.soap.server.MessageContext;
import org.beltavex.soap.server.config.ConfigManager;
import org.beltavex.soap.server.secmanager.RBACManager;
import org.beltavex.soap.server.secmanager.UserManager;
import org.beltavex.soap.util.i18n.Message;
import org.beltavex.soap.util.logging.Log;
import org.beltavex.soap.util.logging.LogFactory;
import org.beltavex.soap.wsdd.Parameter;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  RBAC实现类。
 *  从WSDD部署描述符中获得RBAC的配置信息，并将配置信息加载到ri0内。
 *
 */
public class RBAC
{
	private static Log log = 
		LogFactory.getLog(RBAC.class.getName());

	/**
	 * Seeded from the clock; process draws one session ID from it for each role it tries.
	 */
	private Random random = new Random(System.currentTimeMillis());

	//-----XML文件结构中与RBAC有关的字符串常量-----
	//----------------------------------------------------------------

	private static final String PARAM_NAME = "RBACConfig";

	/**
	 * Element and attribute names expected inside the RBACConfig parameter element; names match
	 * exactly, case included.
	 */
	private static final String TAG_ROLES = "Roles";
	private static final String TAG_ROLE = "Role";
	private static final String TAG_DESCRIPTION = "Description";
	private static final String TAG_GRANTED_PERMISSIONS = "GrantedPermissions";
	private static final String TAG_PERMISSION = "Permission";
	private static final String TAG_IMMEDIATE_DESCENDANTS = "ImmediateDescendants";
	private static final String TAG_ROLE_NAME = "RoleName";

	private static final String ATTR_NAME = "Name";
	private static final String ATTR_ROLE_NAME = "RoleName";
	private static final String ATTR_OPERATION_NAME = "OperationName";


	/**
	 * Each CardinalityConstraint carries Name, RoleName and Cardinality attributes.
	 */
	private static final String TAG_CARDINALITY_CONSTRAINTS = "CardinalityConstraints";
	private static final String TAG_CARDINALITY_CONSTRAINT = "CardinalityConstraint";
	private static final String ATTR_CARDINALITY = "Cardinality";

	/**
	 * Both SSD and DSD entries carry Name and Cardinality attributes plus a RoleSet child holding
	 * RoleName elements.
	 */
	private static final String TAG_STATIC_SEPARATION_OF_DUTIES = "StaticSeparationOfDuties";
	private static final String TAG_STATIC_SEPARATION_OF_DUTY = "StaticSeparationOfDuty";

	private static final String TAG_ROLE_SET = "RoleSet";

	private static final String TAG_DYNAMIC_SEPARATION_OF_DUTIES = "DynamicSeparationOfDuties";
	private static final String TAG_DYNAMIC_SEPARATION_OF_DUTY = "DynamicSeparationOfDuty";

	//-----XML文件结构中与RBAC有关的字符串常量-----

	/** 部署服务的WSDD部分。 */
	protected org.beltavex.soap.wsdd.RBAC wsddRBAC;

	/** RBAC的运行时对象。 */
	private GeneralHierarchicalRBACWithSSDAndCCAndDSD rbacRT;

	/** 初始化RBAC。 */
	public void init(org.beltavex.soap.wsdd.RBAC wsddRBAC) throws Exception
	{
		// Kept because initRoles reads the deployment name and service name from it while building
		// qualified role names.
		this.wsddRBAC = wsddRBAC;

		// A new runtime on every call, so calling init again discards everything loaded before.
		rbacRT = new GeneralHierarchicalRBACWithSSDAndCCAndDSD();

		log.info(Message.getMessage("INFO_BEGIAN_RBAC"));

		try{
      /*----------------------------------------------------
       *  第一步：从wsddRBAC中获取RBAC配置信息的Parameter。
       *---------------------------------------------------*/
			Parameter param = wsddRBAC.getParameter(PARAM_NAME);
			// Without the RBACConfig parameter nothing is loaded, so process finds no authorized
			// role for any user and denies every named operation.
			if (param != null) {
       /*---------------------------------------------------
        *  第二步：在ParameterElement中导航。
        *---------------------------------------------------*/
				Element eConfig = param.getParameterElement();
       /*---------------------------------------------------
        *  第三步：在eConfig中寻找Roles，解析其中的Role。
        *---------------------------------------------------*/
        initRoles(eConfig);

				// 初始化CC
				initCC(eConfig);

				// 初始化SSD
				initSSD(eConfig);

				// 初始化DSD
        initDSD(eConfig);
			}
		}catch(Exception ex){
			// Any parsing, number or runtime error is rewrapped with only its message; the
			// original exception goes to the debug log.
			log.debug(ex);
			throw new RBACHandlerException("Init rbac runtime failed. " +
				"Reason:" + ex.getMessage());
		}finally{
			// In the finally block, so this message is logged whether or not loading succeeded.
			log.info(Message.getMessage("INFO_SUCCESS_RBAC"));
		}
	}

	/**
	 * Reads only the first CardinalityConstraints element in document order; a config without one
	 * adds no constraints.
	 */
	private void initCC(Element eConfig) throws Exception
	{
		NodeList nl = eConfig.getElementsByTagName(TAG_CARDINALITY_CONSTRAINTS);
		if(nl==null || nl.getLength()<1)
			return;

		Element eCCs = (Element)nl.item(0);

		NodeList nlCC = eCCs.getElementsByTagName(TAG_CARDINALITY_CONSTRAINT);

		for(int i=0;i<nlCC.getLength();i++)
		{
			Element eCC = (Element)nlCC.item(i);

			String sCCName = eCC.getAttribute(ATTR_NAME);

			String sRoleName = eCC.getAttribute(ATTR_ROLE_NAME);

			// A missing or non-numeric Cardinality makes Integer.parseInt throw, which init turns
			// into RBACHandlerException.
			String sCardinality = eCC.getAttribute(ATTR_CARDINALITY);

			// 将字符串转换成整型
			int nCardinality = Integer.parseInt(sCardinality);

			// The role is a new RBACRole built from the name; it matches a role added in initRoles
			// because RBACRole equality and hashing go by ID alone.
			rbacRT.AddCardinalityConstraint(sCCName, new RBACRole(sRoleName), nCardinality);
		}
	}

	/**
	 * Parses the first DynamicSeparationOfDuties element into named role sets passed to
	 * CreateDsdSet, each with its integer cardinality.
	 */
	private void initDSD(Element eConfig) throws Exception
	{
		NodeList nl = eConfig.getElementsByTagName(TAG_DYNAMIC_SEPARATION_OF_DUTIES);
		if(nl==null || nl.getLength()<1)
			return;

		Element eDSDs = (Element)nl.item(0);
		NodeList nlDSD = eDSDs.getElementsByTagName(TAG_DYNAMIC_SEPARATION_OF_DUTY);

		for(int i=0;i<nlDSD.getLength();i++)
		{
			Element eDSD = (Element)nlDSD.item(i);

			String sDSDName = eDSD.getAttribute(ATTR_NAME);

			String sCardinality = eDSD.getAttribute(ATTR_CARDINALITY);

			// 将字符串转换成整型
			int nCardinality = Integer.parseInt(sCardinality);

			// 保存角色的集合
			Set roleSet = new HashSet();

			// 获取roleSet对象
			Element eRoleSet = (Element)eDSD.getElementsByTagName(TAG_ROLE_SET).item(0);

			// 获得roleSet下所有RoleName的集合
			NodeList nlRoleName = eRoleSet.getElementsByTagName(TAG_ROLE_NAME);
			// If RoleSet is absent, eRoleSet is null and init fails. A RoleSet with no RoleName
			// children creates no set.
			if(nlRoleName!=null && nlRoleName.getLength()>0)
			{
				for(int j=0;j<nlRoleName.getLength();j++)
				{
					// 获取每个RoleName
					Element eRoleName = (Element)nlRoleName.item(j);

					// The name is the element's first child's text, so an empty RoleName element
					// has no child and aborts init. Repeated names collapse to one entry in the
					// HashSet.
					String sRoleName = eRoleName.getFirstChild().getNodeValue();

					roleSet.add(new RBACRole(sRoleName));
				}
				
				rbacRT.CreateDsdSet(sDSDName, roleSet, nCardinality);
			}
		}
	}

	/**
	 * Roles must be present, unlike the constraint sections. The first loop adds each role, its
	 * users and its granted permissions. The second loop adds inheritance edges between roles
	 * named in the config.
	 */
	private void initRoles(Element eConfig) throws Exception
	{
  		// 取得相关的对象
		ConfigManager configManager = ConfigManager.getInstance();
		// Role members come from RBACManager, not from the XML.
		RBACManager rbacManager = configManager.getRBACManager();

	/*---------------------------------------------------
	* 第三步：在eConfig中导航，解析出其中的Roles，Role，GrantedPermissions和Permission。
	*---------------------------------------------------*/		
		
		// 获取Roles对象
		NodeList nl = eConfig.getElementsByTagName(TAG_ROLES);

		if(nl == null || nl.getLength() < 1)
		{
			throw new RBACHandlerException("缺少角色配置信息。");
		}

		// 获取Roles对象
		Element eRoles = (Element)nl.item(0);

		// 获取Roles下的所有Role
		NodeList nlRole = eRoles.getElementsByTagName(TAG_ROLE);

		for(int i=0;i<nlRole.getLength();i++)
		{
			// 获取每个Role对象
			Element eRole = (Element)nlRole.item(i);

			// 取得其名称
			String sRoleName = eRole.getAttribute(ATTR_NAME);

			// A nameless Role aborts loading; the message reports its zero-based position i.
			if(sRoleName == null || sRoleName.equals(""))
			{
				throw new RBACHandlerException("角色" + i + "缺少名称。");
			}

			// 根据角色名称新建一个角色对象
			RBACRole role = new RBACRole(sRoleName);

			// 将RBACRole对象加入到ri0中
			rbacRT.AddRole(role);

			// Builds the name under which RBACManager keeps members: the deployment name minus a
			// trailing ".wsar", then the service name, then the role name. For example,
			// "bank.wsar", "Account" and "teller" give "bank.Account.teller". A deployment name of
			// exactly ".wsar" is not longer than 5 characters, so it is kept as is.
			String sWSARName = wsddRBAC.getDeployment().getName();
			if(sWSARName != null && sWSARName.length() > 5)
			{
				int len = sWSARName.length();
				String ext = sWSARName.substring(len - 5, len);
				if( ext.equalsIgnoreCase(".wsar") )
					sWSARName = sWSARName.substring(0, len - 5);
			}
			String sWSName = wsddRBAC.getDeployment().getServiceName();
			String sRoleNameCom = sWSARName + "." + sWSName + "." + sRoleName;

			// 将该角色下的所有用户的相关信息加入到ri0中
			int[] userID = rbacManager.getUserIDsInRole(sRoleNameCom);

			// Users are keyed by the decimal string of their numeric ID. process must get the same
			// text from the principal name: user 42 matches "42" but not "042".
			for(int j=0;j<userID.length;j++)
			{
				RBACUser user = new RBACUser(String.valueOf(userID[j]));

				// Any exception from AddUser is discarded and AssignUser still runs; a user listed
				// under several roles reaches this point once per role.
				try{
					rbacRT.AddUser(user);
				}catch(Exception e){
				}

				rbacRT.AssignUser(user, role);
			}

	/*---------------------------------------------------
	* 第四步：在Role中导航，解析Role的Permissions中的Permission，实例化Permission对象并将其加入到ri0中。
	*---------------------------------------------------*/			
			// 获取每个角色的GrantedPermissions对象
			Element eGrantedPermissions = (Element)eRole.getElementsByTagName(TAG_GRANTED_PERMISSIONS).item(0);

			// 获取GrantedPermissions下的所有Permission对象
			NodeList nlPermission = eGrantedPermissions.getElementsByTagName(TAG_PERMISSION);
			
		/*---------------------------------------------------
	    * 第五步：将Permission加入到ri0中。
	    *---------------------------------------------------*/	
			for(int j=0;j<nlPermission.getLength();j++)
			{
				// 获取每个Permission对象
				Element ePermission = (Element)nlPermission.item(j);

				// 取得OperationName
				String sOperationName = ePermission.getAttribute(ATTR_OPERATION_NAME);

				// Permissions without OperationName are skipped. A Role without a
				// GrantedPermissions element has already failed, since eGrantedPermissions is
				// null.
				if(sOperationName==null || sOperationName.equals(""))
				{
					continue;
				}

				// 根据OperationName新建一个Permission对象
				RBACPermission permission = new RBACPermission(sOperationName);

				// 将Permission对象加入到ri0中
				try{
					// The permission ID is the bare operation name, the same string process builds
					// from the binding operation. Exceptions from AddPermission are discarded, so
					// a permission shared by several roles is still granted to each.
					rbacRT.AddPermission(permission);
				}catch(Exception e){
				}

				// 将该Permission授予当前角色
				rbacRT.GrantPermission(permission, role);
			}
		}

	/*---------------------------------------------------
	* 第六步：将ImmediateDescendants中的继承关系加入到ri0中。先解析Role的角色名，然后再解析ImmediateDescendants。
	*---------------------------------------------------*/			
		for(int i=0;i<nlRole.getLength();i++)
		{
			// 获取每个Role对象
			Element eRole = (Element)nlRole.item(i);

			// 取得Role的名称
			String sRoleName = eRole.getAttribute(ATTR_NAME);

			// 获取每个Role对象下的所有ImmediateDescendants对象
			NodeList nlImmediateDescendants = eRole.getElementsByTagName(TAG_IMMEDIATE_DESCENDANTS);

			// Only the first ImmediateDescendants under a role is read. The ascendant is rebuilt
			// from sRoleName and equals the role added in the first loop by ID.
			if(nlImmediateDescendants!=null && nlImmediateDescendants.getLength()>0)
			{
				// 获取ImmediateDescendants对象
				Element eImmediateDescendants = (Element)nlImmediateDescendants.item(0);

				// 获得ImmediateDescendants下所有RoleName的集合
				NodeList nlRoleName = eImmediateDescendants.getElementsByTagName(TAG_ROLE_NAME);

				for(int j=0;j<nlRoleName.getLength();j++)
				{
					// 获取每个RoleName
					Element eRoleName = (Element)nlRoleName.item(j);

					// Same text-node rule as constraint role names; an empty RoleName element
					// aborts init.
					String sDescRoleName = eRoleName.getFirstChild().getNodeValue();

					// 根据RoleName把相关信息加入到ri0中
					rbacRT.AddInheritance(new RBACRole(sRoleName), new RBACRole(sDescRoleName));
				}
			}
		}
	}


	/**
	 * Parses the first StaticSeparationOfDuties element into named role sets for CreateSsdSet. Its
	 * structure and edge cases are the same as initDSD.
	 */
	private void initSSD(Element eConfig) throws Exception
	{
		// 取得SSD信息
		NodeList nl = eConfig.getElementsByTagName(TAG_STATIC_SEPARATION_OF_DUTIES);
		if(nl==null || nl.getLength()<1)
			return;

		// 获取SSDs对象
		Element eSSDs = (Element)nl.item(0);

		// 获取SSDs下的所有SSD对象
		NodeList nlSSD = eSSDs.getElementsByTagName(TAG_STATIC_SEPARATION_OF_DUTY);

		// 访问所有SSD的属性
		for(int i=0;i<nlSSD.getLength();i++)
		{
			// 获取SSD
			Element eSSD = (Element)nlSSD.item(i);

			// 取得SSD的名称
			String sSSDName = eSSD.getAttribute(ATTR_NAME);

			// 取得SSD的CARDINALITY属性
			String sCardinality = eSSD.getAttribute(ATTR_CARDINALITY);

			// 将字符串转换成整型
			int nCardinality = Integer.parseInt(sCardinality);

			// 保存角色的集合
			Set roleSet = new HashSet();

			// 获取roleSet对象
			Element eRoleSet = (Element)eSSD.getElementsByTagName(TAG_ROLE_SET).item(0);

			// 获得roleSet下所有RoleName的集合
			NodeList nlRoleName = eRoleSet.getElementsByTagName(TAG_ROLE_NAME);

			if(nlRoleName!=null && nlRoleName.getLength()>0)
			{
				for(int j=0;j<nlRoleName.getLength();j++)
				{
					// 获取每个RoleName
					Element eRoleName = (Element)nlRoleName.item(j);

					String sRoleName = eRoleName.getFirstChild().getNodeValue();

					roleSet.add(new RBACRole(sRoleName));
				}

				rbacRT.CreateSsdSet(sSSDName, roleSet, nCardinality);
			}
		}
	}

	/**
	 * Performs no work.
	 */
	public void postProcess(MessageContext msgContext) throws RBACHandlerException {
	}
	/**
	 * 检查访问权限，确认操作是否被允许执行。
	 */
	public void process(MessageContext msgContext) throws RBACHandlerException
	{
		msgContext.getWebServiceName();

		String sUserID = null;
		String sUserName = null;
		String sOperationName;
		// Retrieve the caller's id and name.
		try{
			Subject subjectUser = msgContext.getUserSubject();
			// The first principal the subject's set yields is taken as the caller, and its name is
			// used as the user ID. A null subject or one with no principals lands in the catch as
			// an authentication failure.
			Principal principalUser = (Principal)subjectUser.getPrincipals().iterator().next();
			sUserID = principalUser.getName();
			UserManager um = null;

			ConfigManager configManager = ConfigManager.getInstance();
			if( configManager != null )
			{
				um = configManager.getUserManager();
			}

			// A non-numeric principal name makes parseInt throw here, which is also reported as an
			// authentication failure.
			sUserName = um.getUserName(Integer.parseInt(sUserID));

			sOperationName = null;
    	}catch(Exception ex){
			log.debug(ex);
			throw new RBACHandlerException("Authentication failed. " +
				"Can not get user id.");
		}

		// get the operation name of the request to web service.
		try{
			// Reading the envelope body makes a malformed request fail here. That failure, or one
			// resolving the binding operation, is reported as "Can't get requesting operation."
			SOAPMessage m = msgContext.getRequestMessage();
			m.getSOAPPart().getEnvelope().getBody();
			sOperationName = msgContext.getBindingOperation().getName();
		}catch(Exception ex){
			System.out.println(
				Message.getMessage("*************************************************************************"));
			System.out.println(
				Message.getMessage("                   Can't get requesting operation."));
			System.out.println(
				Message.getMessage("*************************************************************************"));
			throw new RBACHandlerException("Can't get requesting operation.");
		}

		// When the binding operation has no name, process returns without consulting the runtime.
		if( sOperationName == null )
		{
			System.out.println(
				Message.getMessage("*************************************************************************"));
			System.out.println(
				Message.getMessage("                   No Operation requested."));
			System.out.println(
				Message.getMessage("*************************************************************************"));
			return;
		}

		boolean bResult = false;

		try {
			// Construct an access permission
			RBACPermission requestingPermission = new RBACPermission(sOperationName);

			RBACUser currentUser = new RBACUser(sUserID);
			// Each authorized role is tried alone in its own session, so a grant to any single
			// role is enough, and the loop stops at the first grant. Example: for roles {teller,
			// auditor} where only auditor grants "getReport", the teller session yields false and
			// is deleted; the auditor session then yields true.
			Set stRoleSet = rbacRT.AuthorizedRoles(currentUser);
			Iterator itRole = stRoleSet.iterator();
			while( !bResult && itRole.hasNext() )
			{
				// 取得一个随机的sessionID
				String sSessionID = String.valueOf( random.nextInt() );

				RBACSession currentSession = new RBACSession(sSessionID);
				Set stActiveRoles = new HashSet();
				stActiveRoles.add(itRole.next());
				rbacRT.CreateSession(currentUser, stActiveRoles, currentSession);
				try {
					bResult = rbacRT.CheckAccess(currentSession, requestingPermission);
				} finally {
					// In finally, so the session is removed even when CheckAccess throws.
					rbacRT.DeleteSession(currentUser, currentSession);
				}
			}

		} catch (Exception ex) {
			// Any runtime error, including a failed CreateSession or AuthorizedRoles, is treated
			// as denial.
			log.debug(ex);
			bResult = false;
		}

		// Allowed calls return normally; a denial throws RBACHandlerException naming the
		// operation.
		if( bResult == true )
		{
			System.out.println(
				Message.getMessage("OperationCallOK", sOperationName));
			return;
		}
		else
		{
			System.out.println(
				Message.getMessage("OperationCallFailed", sOperationName));
			System.out.println(Message.getMessage("MsgEnd"));
			throw new RBACHandlerException("Access denied. " +
				"Operation = " + sOperationName);
		}
	}
}
