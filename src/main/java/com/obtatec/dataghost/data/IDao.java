/*
 * Declares what each data kind supports: querying, counting, inserting received files, preparing
 * files to send, and checking that an id still exists.
 */
package com.obtatec.dataghost.data;

import java.util.List;

public interface IDao {

	List<IDataInfo> query(IQueryCondition condition);
	
	BasicInfo queryBasicInfo();
	
	boolean insert(List<String> datas);
	
	List<SendDataInfo> load(List<IDataInfo> datas) throws Exception;

	List<SendDataInfo> loadAndPackage(List<IDataInfo> datas) throws Exception;
	
	boolean isEffective(Object id);
}
