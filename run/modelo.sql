-- Model tables of the MODELO queue (type 5): ComponenteInsertarRegistrosModelo writes report 5 into
-- the schema named by esquemaDestino of C:/XMLMacro/formato5.xml (this folder), through
-- Contexto.getCustomConnection (custom_connection.properties: the same database). Load after schema.sql.
CREATE SCHEMA IF NOT EXISTS STRMODELO;
-- one row per submission stored in the model: sequence, entity, cut date, reception date (inserted
-- without a column list, in this order)
CREATE TABLE STRMODELO.STR_GRL_RECIBIDOS (
    ID_ENVIO NUMERIC(18) NOT NULL PRIMARY KEY,
    STRNITSO NUMERIC(15),
    STRFECBAL DATE,
    STRFECREC TIMESTAMP
);
-- format 100 "Balance": one row per reported row (primary key from the clock, the submission, row, block)
CREATE TABLE STRMODELO.MOD_BALANCE (
    ID_BALANCE BIGINT NOT NULL PRIMARY KEY,
    VALOR DECIMAL(20, 4),
    NOMBRE VARCHAR(50),
    FECHA DATE,
    CLASE VARCHAR(10),
    ID_ENVIO_FK NUMERIC(18) REFERENCES STRMODELO.STR_GRL_RECIBIDOS (ID_ENVIO),
    FILA INT,
    BLOQUE INT
);
-- format 200 "Datos adicionales"
CREATE TABLE STRMODELO.MOD_DATOS (
    ID_DATOS BIGINT NOT NULL PRIMARY KEY,
    VALOR DECIMAL(20, 4),
    NOTA VARCHAR(100),
    ID_ENVIO_FK NUMERIC(18) REFERENCES STRMODELO.STR_GRL_RECIBIDOS (ID_ENVIO),
    FILA INT,
    BLOQUE INT
);
