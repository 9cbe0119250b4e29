/*
 * Adds group-specific data to GroupMember4Cache: the group id, the member's in-group and plain
 * nicknames, avatar file name, job title and major name, plus a selected flag kept only in memory.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import com.renvovan.rainbowchat.cache.dto.GroupMember4Cache;

public class GroupMemberEntity extends GroupMember4Cache {
	
	/** 群ID*/
	private String g_id;

	/** 群成员群名片昵称。*/
	private String nickname_ingroup;

	/** 群成员昵称。*/
	private String nickname;

	/** 群成员头像文件名。*/
	private String userAvatarFileName;

	/** 是否被选中（不参与序列化）*/
	private transient boolean selected = false;

	/** 职位名称 **/
	private String jobTitleName;

	/** 专业名称 **/
	private String majorName;


	public String getG_id() {
		return g_id;
	}

	public void setG_id(String g_id) {
		this.g_id = g_id;
	}

	public String getNickname_ingroup() {
		return nickname_ingroup;
	}

	public void setNickname_ingroup(String nickname_ingroup) {
		this.nickname_ingroup = nickname_ingroup;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserAvatarFileName() {
		return userAvatarFileName;
	}

	public void setUserAvatarFileName(String userAvatarFileName) {
		this.userAvatarFileName = userAvatarFileName;
	}

	/**
	 * The flag starts false, and because it is transient, an instance written and read back
	 * through Java serialization also has it false, whatever it was before.
	 */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getJobTitleName() {
		return jobTitleName;
	}

	public void setJobTitleName(String jobTitleName) {
		this.jobTitleName = jobTitleName;
	}

	public String getMajorName() {
		return majorName;
	}

	public void setMajorName(String majorName) {
		this.majorName = majorName;
	}
}
