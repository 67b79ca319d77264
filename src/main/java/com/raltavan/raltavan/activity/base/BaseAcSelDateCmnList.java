package com.raltavan.raltavan.activity.base;

import java.util.List;

/**
 *  依据时间选择去更新列表(为了适应于最普通的情况)
 *
 * @param <T> 列表对应的类型
 */
public abstract class BaseAcSelDateCmnList<T> extends BaseAcSelDateList<T, List<T>> {

	
}
