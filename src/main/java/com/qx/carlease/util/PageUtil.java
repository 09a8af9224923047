/*
 * Holds paging state for a list: the current page, the total page count, the items per page (10
 * unless given), and a refresh flag. hasNextPage compares the current page with the total, and
 * getNextpage uses it to step forward or stay on the last page.
 */
package com.qx.carlease.util;

/**
 * 分页的辅助类
 */
public class PageUtil {

	/**
	 * 当前页码
	 */
	private int currrentPage;
	/**
	 * 总页码
	 */
	private int totalPage;
	/**
	 * 每页显示消息的条数
	 */
	private int prePageCount;
	
	private int nextpage;
	
	private boolean isRefresh = false;

	public PageUtil(int currentPage , int totalPage){
		this(currentPage , totalPage , 10);
	}
	
	public PageUtil(int currentPage , int totalPage , int prePageCount){
		this.currrentPage = currentPage;
		this.totalPage = totalPage;
		this.prePageCount = prePageCount;
		isRefresh = false;
	}

	public int getCurrrentPage() {
		return currrentPage;
	}
	
	public boolean isRefresh(){
		return isRefresh;
	}
	
	public void setRefresh(boolean isRefresh){
		this.isRefresh = isRefresh;
	}

	public void setCurrrentPage(int currrentPage) {
		this.currrentPage = currrentPage;
	}

	public int getPrePageCount() {
		return prePageCount;
	}

	public void setPrePageCount(int prePageCount) {
		this.prePageCount = prePageCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}
	
	/**
	 * Example: with current page 3 of 5 this returns 4, and with page 5 of 5 it returns 5.
	 */
	public int getNextpage() {
		return hasNextPage() ? currrentPage + 1 : currrentPage ;
	}

	public boolean hasNextPage(){
		return currrentPage + 1 <= totalPage;
	}
}
