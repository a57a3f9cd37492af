/*
 * Lets MyBatis store a string column encrypted: values are passed through AES.encrypt when bound
 * to a statement and through AES.decrypt when read back by column name, by column index or from a
 * callable statement.
 */
package com.tormeria.onlineoutpatient.core.utils.dbutils;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * AES加解密处理器
 *
 */
public class AESEncryptHandler extends BaseTypeHandler {


    /**
     * BaseTypeHandler calls this only for non-null parameters; the cast requires the mapped
     * property to be a String.
     */
    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int parameterIndex,
                                    Object parameter, JdbcType jdbcType) throws SQLException {
        preparedStatement.setString(parameterIndex, AES.encrypt((String) parameter));
    }

    @Override
    public Object getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
        String columnValue = resultSet.getString(columnName);
        return AES.decrypt(columnValue);
    }

    @Override
    public Object getNullableResult(ResultSet resultSet, int columnIndex) throws SQLException {
        String columnValue = resultSet.getString(columnIndex);
        return AES.decrypt(columnValue);
    }

    @Override
    public Object getNullableResult(CallableStatement callableStatement, int columnIndex)
            throws SQLException {
        String columnValue = callableStatement.getString(columnIndex);
        return AES.decrypt(columnValue);
    }

}
