/*
 * Holds one project task: its text, times, creator, image addresses and two lists of people, each
 * as a plain field with a getter or setter. The people are JoinPersonInfo objects, which are
 * themselves Serializable, so they can be written along with the task.
 */
package com.dravetec.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A project task: a row of the task list, handed on to its details. Fuze = leaders, canyu = members. */
public class ProjectTaskItemEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String projectName;
	private String content;
	/**
	 * The begin, end and creation times stay as the strings given; nothing here parses or checks
	 * them.
	 */
	private String beginTime;
	private String endTime;
	/**
	 * createtime has a setter but no getter.
	 */
	private String createtime;
	private JoinPersonInfo createPerson;
	/**
	 * The small and big image addresses are two separate lists; nothing here keeps their lengths
	 * in step.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;
	/**
	 * Either people list stays null until its setter runs. The getters hand out the stored list
	 * itself, so a change made through it changes the task.
	 */
	private List<JoinPersonInfo> listFuze;
	private List<JoinPersonInfo> listCanyu;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public JoinPersonInfo getCreatePerson() {
		return createPerson;
	}

	public void setCreatePerson(JoinPersonInfo createPerson) {
		this.createPerson = createPerson;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}

	public List<JoinPersonInfo> getListFuze() {
		return listFuze;
	}

	public void setListFuze(List<JoinPersonInfo> listFuze) {
		this.listFuze = listFuze;
	}

	public List<JoinPersonInfo> getListCanyu() {
		return listCanyu;
	}

	public void setListCanyu(List<JoinPersonInfo> listCanyu) {
		this.listCanyu = listCanyu;
	}
}
