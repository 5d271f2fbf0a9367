package com.obtatec.dataghost.data;

/**
 * Filter of IDao.query and SystemDataDao.getCountByCondition; null means everything.
 */
public interface IQueryCondition {
}
