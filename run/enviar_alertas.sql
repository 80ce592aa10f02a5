-- Asks for the alerts and indicators of alert task 1 (seed.sql, block "Alert task") to run again on
-- the last stored submission of the demo report: one pending subtask (STRESTADO 1), which the
-- dispatcher hands to the next ALERTAS or REPRALERTAS queue that asks; the task is set back to 2
-- (in process) so the finalizer closes it again.
SET SCHEMA STRADMIN;
UPDATE STR_CTL_REPR SET STRESTADO = 2 WHERE STRREPRID = 1;
INSERT INTO STR_TRA_PRC_ALERTA (STRSUBPRID, STRREPRID, STRSECUENCIA, STRESTADO)
SELECT (SELECT COALESCE(MAX(STRSUBPRID), 0) + 1 FROM STR_TRA_PRC_ALERTA), 1, MAX(STRSECUENCIA), 1
FROM STR_CTL_CODIGO_TXS WHERE STRNITSO = 123456789 AND STRCOTIIN = 5 AND STRCODRES IN (1, 5, 6);
