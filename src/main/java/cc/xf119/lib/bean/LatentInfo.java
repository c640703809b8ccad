/*
 * Describes one latent item, extending AroundInfo. It covers title, content, location, creator,
 * tag, evaluation, current handler and state, with media, a building, an organization and an
 * ordered list of processing steps. STATUS_NEW through STATUS_CLOSED run 10, 20, 30, 40, while
 * latentState is a String, so comparing the two needs a conversion.
 */
package cc.xf119.lib.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class LatentInfo extends AroundInfo implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * 开始
	 */
	public static final int STATUS_NEW = 10;
	
	/**
	 * 处理
	 */
	public static final int STATUS_PROCESS = 20;
	
	/**
	 * 完成
	 */
	public static final int STATUS_FINISHED = 30;
	
	/**
	 * 确认
	 */
	public static final int STATUS_CLOSED = 40;
	
	public String latentId;
	
	public String latentTitle;
	
	public String latentContent;
	
	public String latentLocation;
	
	public String latentLocationLng;
	
	public String latentLocationLat;
	
	public Long latentCreateTime;
 
	public String latentUserId;
	
	public String latentUserName;
	
	public String latentTag;
	
	public String latentTagText;
	
	public String latentEvaluate;
	
	public String latentEvaluateStar;
	
	public String latentEvaluateTime;
	
	public String latentCurrUserId;
	
	public String latentState;
	
	
	public ArrayList<MediaInfo> medias;
	
	public ArrayList<Process> processes;
	
	public BuildInfo building;
	
	//差异
	public String buildingId;
	public String orgId;
	public boolean optComfirm;
	public String orgName;
	public String latentRegion;
	public String orgPath;
	public OrgInfo org;
	
	/**
	 * Process is an inner, not static, class, so each instance keeps a reference to the LatentInfo
	 * that created it. Each step records its type, title, user, content, position, time and media.
	 */
	public class Process implements Serializable {
		
		private static final long serialVersionUID = 1L;
		
		public String latentProcessId;
		
		/**
		 * latent_send：下发
		 * latent_reply：提交（完成、未完成）
		 * latent_confirm：核查
		 * latent_forward：转发
		 */
		public String latentProcessType;
		
		public String latentProcessTitle;
		
		public String latentProcessUserId;
		public String latentProcessContent;
		
		public String latentProcessLocation;
		public String latentProcessLocationLng;
		public String latentProcessLocationLat;
		
		public String latentProcessTime;
		public ArrayList<MediaInfo> medias;
	}
}
