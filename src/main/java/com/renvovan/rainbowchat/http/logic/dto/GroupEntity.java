/*
 * Holds one chat group's data, almost all of it as strings, plus the Integer fields is_top,
 * top_sort and set_harass. update() copies most fields from another instance into this one and
 * turns null Integer fields into 0. isWorldChat() and its static form check whether a group id is
 * the public-chat id "-1", and myselfIsInGroup() reads imIsInGroup. No method here checks or
 * converts the string values, so counts and times stay in whatever text the setters were given.
 */
package com.renvovan.rainbowchat.http.logic.dto;

import java.io.Serializable;

public class GroupEntity implements Serializable
{
	/** “公聊”所用的特殊群ID号。*/
    public static final String DEFAULT_GROUP_ID_FOR_BBS = "-1";

    /** 群ID */
    private String g_id;
    private String g_status;
    private String g_name;
    private String g_owner_user_uid;
    private String g_notice;
    private String g_notice_updatetime;
    private String g_notice_updateuid;
	private String g_notice_updatenick;
    /**
     * Member counts are kept as strings and nothing here parses them, so any arithmetic or
     * comparison must convert them first.
     */
    private String max_member_count;
    private String g_member_count;
    
    private String g_owner_name;
    
    /** 该用户在群中的昵称。*/
    private String nickname_ingroup;

    /** 群添加时间。*/
    private String create_time;

	/** 当前用户是否在群中，值为"1"时表示在群中。*/
	private String imIsInGroup;

 

	/**
	 * 是否置顶：0否，1是
	 */
	private Integer is_top;
	/**
	 * 置顶排序值
	 */
	private Integer top_sort;
	/**
	 * 0否，1是
	 */
	private Integer set_harass;


	/**
	 * Every field starts null, including the three Integer fields, until a setter or update()
	 * fills it.
	 */
	public GroupEntity(){}
	
	/**
	 * 将传入对象中的属性赋值给本实例。
	 */
	public void update(GroupEntity g)
	{
		// A null argument is ignored and leaves every field as it was.
		if(g != null)
		{
			this.setG_id(g.getG_id());
			this.setG_status(g.getG_status());
			this.setG_name(g.getG_name());
			
			this.setG_owner_user_uid(g.getG_owner_user_uid());
			// Only the notice text is copied; g_notice_updatetime, g_notice_updateuid,
			// g_notice_updatenick, create_time and imIsInGroup are not touched and keep this
			// instance's values.
			this.setG_notice(g.getG_notice());
			
			this.setMax_member_count(g.getMax_member_count());
			this.setG_member_count(g.getG_member_count());
			
			this.setG_owner_name(g.getG_owner_name());
			
			this.setNickname_ingroup(g.getNickname_ingroup());
			// Null values in the source become 0, so these three are never null after update();
			// for example, a source with is_top null and top_sort 5 leaves is_top 0 and top_sort
			// 5.
			this.setIs_top(g.getIs_top()==null?0:g.getIs_top());
			this.setTop_sort(g.getTop_sort()==null?0:g.getTop_sort());
			this.setSet_harass(g.getSet_harass()==null?0:g.getSet_harass());
		}
	}

	public Integer getIs_top() {
		return is_top;
	}

	public void setIs_top(Integer is_top) {
		this.is_top = is_top;
	}

	public Integer getTop_sort() {
		return top_sort;
	}

	public void setTop_sort(Integer top_sort) {
		this.top_sort = top_sort;
	}

	public Integer getSet_harass() {
		return set_harass;
	}

	public void setSet_harass(Integer set_harass) {
		this.set_harass = set_harass;
	}

	public String getG_id() {
        return g_id;
    }

    public void setG_id(String g_id) {
        this.g_id = g_id;
    }

    public String getG_status() {
        return g_status;
    }

    public void setG_status(String g_status) {
        this.g_status = g_status;
    }

    public String getG_name() {
        return g_name;
    }

    public void setG_name(String g_name) {
        this.g_name = g_name;
    }

    public String getG_owner_user_uid() {
        return g_owner_user_uid;
    }

    public void setG_owner_user_uid(String g_owner_user_uid) {
        this.g_owner_user_uid = g_owner_user_uid;
    }

    public String getG_notice() {
        return g_notice;
    }

    public void setG_notice(String g_notice) {
        this.g_notice = g_notice;
    }

    public String getMax_member_count() {
        return max_member_count;
    }

    public void setMax_member_count(String max_member_count) {
        this.max_member_count = max_member_count;
    }

    public String getG_member_count() {
        return g_member_count;
    }

    public void setG_member_count(String g_member_count) {
        this.g_member_count = g_member_count;
    }

	public String getG_owner_name() {
		return g_owner_name;
	}

	public void setG_owner_name(String g_owner_name) {
		this.g_owner_name = g_owner_name;
	}

	public String getNickname_ingroup() {
		return nickname_ingroup;
	}

	public void setNickname_ingroup(String nickname_ingroup) {
		this.nickname_ingroup = nickname_ingroup;
	}

	public String getG_notice_updatetime() {
		return g_notice_updatetime;
	}

	public void setG_notice_updatetime(String g_notice_updatetime) {
		this.g_notice_updatetime = g_notice_updatetime;
	}

	public String getG_notice_updateuid() {
		return g_notice_updateuid;
	}

	public void setG_notice_updateuid(String g_notice_updateuid) {
		this.g_notice_updateuid = g_notice_updateuid;
	}

	public String getG_notice_updatenick() {
		return g_notice_updatenick;
	}

	public void setG_notice_updatenick(String g_notice_updatenick) {
		this.g_notice_updatenick = g_notice_updatenick;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getImIsInGroup() {
		return this.imIsInGroup;
	}

	public void setImIsInGroup(String imIsInGroup) {
		this.imIsInGroup = imIsInGroup;
	}

	/**
	 * True only for the exact string "1"; null, "0" or any other value gives false.
	 */
	public boolean myselfIsInGroup() {
		return "1".equals(this.imIsInGroup);
	}

	/**
	 * 当前GroupEntity是否代表的是“公聊”。
	 * <p>
	 * <font color=#d00000>请在设置过g_id之后再调用本方法！</font>
	 */
	public boolean isWorldChat() {
		// Reads the current g_id, so before setG_id this compares null and returns false even for
		// the public-chat group.
		return isWorldChat(this.g_id);
	}

	/**
	 * 传入的群ID是否代表的是“公聊”群。
	 * 
	 * @param theGroupId 群ID
	 */
	public static boolean isWorldChat(String theGroupId) {
		// Because the constant is on the left, a null id returns false instead of throwing.
		return DEFAULT_GROUP_ID_FOR_BBS.equals(theGroupId);
	}
}
