-- Submits the valid demo report (run/muestras/05_123456789_20240131.str) for the filing chain of
-- configuracionRadicacion.xml, as enviar.sql does, with the file also in the file store that
-- ComponenteCargarArchivo, ComponentePublicarArchivo and ComponenteGenerarXbrl read when
-- stormWeb.saveFileSystem = 1: store root ./store (STR_GRL_FILESYSTEM 1, active), the file as
-- store/2024/02/05/<STRSECUENCIA>.str (the date is STR_GRL_FILE.STRFECHA of the sequence).
-- ComponenteRadicaGDOCS uploads STRARCENV of the row, so the row keeps the file too.
-- Run from run/ after `mkdir -p store/2024/02/05` (FILE_WRITE makes no folders) and BEFORE starting
-- RunServer: the server reads stormWeb.saveFileSystem when it starts.
SET SCHEMA STRADMIN;
UPDATE STR_GRL_PROPERTIES SET VALOR = '1' WHERE NOMBRE = 'stormWeb.saveFileSystem';
MERGE INTO STR_GRL_FILESYSTEM (STRCODFILESYS, STRDIR, STRACTIVO) KEY (STRCODFILESYS) VALUES (1, 'store', 1);
INSERT INTO STR_CTL_CODIGO_TXS (STRNOMARC, STRARCENV, STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRHORREC, STRCODPER,
    STRCODRES, STRPRIORI, STRNUCOLA)
VALUES ('05_123456789_20240131.str', FILE_READ('muestras/05_123456789_20240131.str'), 123456789, 5, '2024-01-31 00:00:00', CURRENT_DATE,
    FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm:ss'), 1, 2, 0, 1);
SET @SECUENCIA = SCOPE_IDENTITY();
INSERT INTO STR_GRL_FILE (STRSECUENCIA, STRCODFILESYS, STRNOMBRE, STRFECHA)
VALUES (@SECUENCIA, 1, '05_123456789_20240131.str', '2024-02-05 10:00:00');
SELECT FILE_WRITE(FILE_READ('muestras/05_123456789_20240131.str'), 'store/2024/02/05/' || @SECUENCIA || '.str');
