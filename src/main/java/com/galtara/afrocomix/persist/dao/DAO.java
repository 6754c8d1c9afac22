/*
 * Declares the contract every table-backed data access class fulfils: create, update and delete
 * rows by localId, and read them back as Model lists filtered by column values and sorted by a
 * column.
 */
package com.galtara.afrocomix.persist.dao;

import com.galtara.afrocomix.models.Model;

import java.util.List;

public interface DAO {

    /**
     * The leading space matters because the column name and this constant are joined directly, so
     * "localId" + SORT_ASC gives "localId ASC".
     */
    String SORT_ASC = " ASC";
    String SORT_DESC = " DESC";

    public boolean create(Model model);

    public boolean update(Model model);

    public boolean delete(int localId);

    public boolean deleteAll();

    public Model read(int localId);

    public List<Model> readAll();

    public List<Model> readAll(String orderBy, String sortOrder);

    public List<Model> readForeignKey(String fkColumn, int fkId);

    public List<Model> readForeignKey(String fkColumn, int fkId, String orderBy, String sortOrder);

    public List<Model> readField(String column, Object value);

    public List<Model> readField(String[] columns, Object[] values);

    public List<Model> readField(String column, Object value, String orderBy, String sortOrder);

    public List<Model> readField(String[] columns, Object[] values, String orderBy, String sortOrder);
}
