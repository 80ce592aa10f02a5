-- Submits the demo report with a wrong date cell (run/muestras/error/05_123456789_20240131.str) as a pending transmission of
-- entity 123456789, report 5, cut date 2024-01-31, periodicity 1: STRCODRES 2, priority 0, for queue 1
-- ("todo": the dispatcher hands a row with STRNUCOLA set only to that queue; with STRNUCOLA NULL
-- the first active queue that asks takes it).
-- Run from run/ (FILE_READ reads the path relative to the working directory).
SET SCHEMA STRADMIN;
INSERT INTO STR_CTL_CODIGO_TXS (STRNOMARC, STRARCENV, STRNITSO, STRCOTIIN, STRFECBAL, STRFECREC, STRHORREC, STRCODPER,
    STRCODRES, STRPRIORI, STRNUCOLA)
VALUES ('05_123456789_20240131.str', FILE_READ('muestras/error/05_123456789_20240131.str'), 123456789, 5, '2024-01-31 00:00:00', CURRENT_DATE,
    FORMATDATETIME(CURRENT_TIMESTAMP, 'HH:mm:ss'), 1, 2, 0, 1);
