package jp.co.velbemex.android.elenotehd.util;

import java.util.Comparator;

import jp.co.velbemex.android.elenotehd.contents.container.ExpTodoData;
import jp.co.velbemex.android.elenotehd.contents.container.ListData;
import jp.co.velbemex.android.elenotehd.contents.container.TodoData;

public class TodoComparator implements Comparator<ListData> {
	
	/** 通常画面用TAG **/
	/** 優先順ソートタグ **/
	public static final int SORT_TAG_PRIORITY = 0;
	/** 状態ソートタグ **/
	public static final int SORT_TAG_STATUS = 1;
	/** 実施日ソートタグ **/
	public static final int SORT_TAG_EXECUTE = 2;
	/** 期限日ソートタグ **/
	public static final int SORT_TAG_CONTRACT = 3;
	/** タグのサイズ **/
	private static final int SORT_TAG_SIZE = 4;
	
	/** ExpTodoData用TAG **/
	/** 優先順ソートタグ **/
	public static final int EXP_SORT_TAG_PRIORITY = SORT_TAG_SIZE;
	/** 状態ソートタグ **/
	public static final int EXP_SORT_TAG_STATUS = (SORT_TAG_SIZE + 1);
	/** 実施日ソートタグ **/
	public static final int EXP_SORT_TAG_EXECUTE = (SORT_TAG_SIZE + 2);
	/** 期限日ソートタグ **/
	public static final int EXP_SORT_TAG_CONTRACT = (SORT_TAG_SIZE + 3);
	
	
	private int mCompareFlag = 0;
	
	/**
	 * The default of -1 matches no case, so every pair compares as 0 until a tag is set.
	 */
	private int tag = -1;
	/**
	 * Multiplier for the result: 1 gives ascending order and -1 descending.
	 */
	private int order = 1;
	
	public final int getTag() {
		return this.tag;
	}
	
	public final void setTag(int tag) {
		this.tag = tag;
	}
	
	public final int getOrder() {
		return this.order;
	}
	
	public final void setOrder(int order) {
		this.order = order;
	}
	
	public void setCompareFlag(int compareFlag) {
		mCompareFlag = compareFlag;
	}
	/**
	 * Each list element must be of the class chosen by the compare flag, or the cast throws
	 * ClassCastException.
	 */
	public final int compare(ListData object1, ListData object2) {
		
		int returnValue = 0;
		
		TodoData data1 = null;
		TodoData data2 = null;
		
		ExpTodoData exData1 = null;
		ExpTodoData exData2 = null;
		
		if (mCompareFlag == 0) {		// TodoDataとして比較を行う
			data1 = (TodoData)object1;
			data2 = (TodoData)object2;
		} else if (mCompareFlag == 1){	// ExpTodoDataとして比較を行う
			exData1 = (ExpTodoData)object1;
			exData2 = (ExpTodoData)object2;
		}
		
		switch (this.tag) {
		
		case SORT_TAG_PRIORITY:
			// The difference is scaled by order before the cast; for example, priorities 3 and 1
			// with order -1 give -2, so the 3 sorts first.
			returnValue = (int)((data1.getPriority() - data2.getPriority()) * order);
			break;
			
		case SORT_TAG_STATUS:
			returnValue = (data1.getStatus() - data2.getStatus()) * order;
			break;
			
		/** 日付は数値が小さい順、または更新が古い順が小さい。
		 * nullは昇順の場合大きい(最後尾に）順として扱う。降順はその逆。 **/
		case SORT_TAG_EXECUTE:
			// Two missing dates compare equal. A missing date on one side returns +order or
			// -order, so with order 1 a missing date sorts last and with -1 it sorts first.
			if (data1.getExecutionDate() == null && data2.getExecutionDate() == null) {
				returnValue = 0;
				
			} else {
				if (data1.getExecutionDate() == null) {
					returnValue = (int) (1 * order);
				} else {
					if (data2.getExecutionDate() == null) {
						returnValue = -1 * order;
					} else {
						// Millisecond difference kept in a long and reduced to its sign, so the
						// int result is never a truncated long; dates one day apart give
						// 86,400,000, which returns 1.
						long ret = (data1.getExecutionDate().getTime() - data2.getExecutionDate().getTime()) * order;
						if ( ret > 0 ) {
							returnValue = 1;
						} else if ( ret < 0 ) {
							returnValue = -1;
						} else {
							returnValue =  0;
						}
					}
				}
			}
			break;
		
		/** 日付は数値が小さい順、または更新が古い順が小さい。
		 * nullは昇順の場合大きい(最後尾に）順として扱う。降順はその逆。 **/
		case SORT_TAG_CONTRACT:
			if (data1.getContractDate() == null && data2.getContractDate() == null) {
				returnValue = 0;
				
			} else {
				if (data1.getContractDate() == null) {
					returnValue = (int) (1 * order);
				} else {
					if (data2.getContractDate() == null) {
						returnValue = -1 * order;
					} else {
						// Same null and sign rules as the execution date, applied to the contract
						// date.
						long ret = (data1.getContractDate().getTime() - data2.getContractDate().getTime()) * order;
						if ( ret > 0 ) {
							returnValue = 1;
						} else if ( ret < 0 ) {
							returnValue = -1;
						} else {
							returnValue =  0;
						}
					}
				}
			}
			break;
			
		// The EXP_ cases repeat the four rules above on the ExpTodoData getters.
		case EXP_SORT_TAG_PRIORITY:
			returnValue = (int)((exData1.getPriority() - exData2.getPriority()) * order);
			break;
			
		case EXP_SORT_TAG_STATUS:
			returnValue = (exData1.getStatus() - exData2.getStatus()) * order;
			break;
			
		case EXP_SORT_TAG_EXECUTE:
			if (exData1.getExecutionDate() == null && exData2.getExecutionDate() == null) {
				returnValue = 0;
				
			} else {
				if (exData1.getExecutionDate() == null) {
					returnValue = (int) (1 * order);
				} else {
					if (exData2.getExecutionDate() == null) {
						returnValue = -1 * order;
					} else {
						long ret = (exData1.getExecutionDate().getTime() - exData2.getExecutionDate().getTime()) * order;
						if ( ret > 0 ) {
							returnValue = 1;
						} else if ( ret < 0 ) {
							returnValue = -1;
						} else {
							returnValue =  0;
						}
					}
				}
			}
			break;
			
		// Contract date for ExpTodoData: a missing date sorts last when ascending, and for two
		// present dates only the sign of the difference is returned.
		case EXP_SORT_TAG_CONTRACT:
			if (exData1.getContractDate() == null && exData2.getContractDate() == null) {
				returnValue = 0;
				
			} else {
				if (exData1.getContractDate() == null) {
					returnValue = (int) (1 * order);
				} else {
					if (exData2.getContractDate() == null) {
						returnValue = -1 * order;
					} else {
						long ret = (exData1.getContractDate().getTime() - exData2.getContractDate().getTime()) * order;
						if ( ret > 0 ) {
							returnValue = 1;
						} else if ( ret < 0 ) {
							returnValue = -1;
						} else {
							returnValue =  0;
						}
					}
				}
			}
			break;
		}
		
		return returnValue;
	}

}
