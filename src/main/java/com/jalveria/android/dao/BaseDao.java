package com.jalveria.android.dao;

/**
 * Insert, update and delete of one entity by its primary key, shared by the DAOs whose entity has
 * no further write rules.
 */
public interface BaseDao<T> {

    void insert(T obj);

    void update(T obj);

    void delete(T obj);
}
