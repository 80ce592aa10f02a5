-- Seed data of the demo: this server, one queue per processing type, and the settings the
-- server reads at start. Every address points at this machine.
SET SCHEMA STRADMIN;

INSERT INTO STR_GRL_SERVIDORES (ID_SERVIDOR, NOMBRE, IP, ESTADO) VALUES (1, 'servidor local', 'localhost:20000', '0');

-- ID_TIPO_PROC: 1 TODO, 2 SINALERTAS, 3 ALERTAS, 4 REPRALERTAS, 5 MODELO (FactoryServer)
INSERT INTO STR_TRA_COLAS (ID_COLA, ID_SERVIDOR, NOMBRE, ESTADO, STRTIPCOL, ID_TIPO_PROC, FECHA_LIMITE) VALUES
    (1, 1, 'todo', '1', '0', 1, NULL),
    (2, 1, 'sinalertas', '1', '0', 2, NULL),
    (3, 1, 'alertas', '1', '0', 3, NULL),
    (4, 1, 'repralertas', '1', '0', 4, NULL),
    (5, 1, 'modelo', '1', '0', 5, NULL);

INSERT INTO STR_GRL_PROPERTIES (NOMBRE, VALOR) VALUES
    ('stormAdmin.FilaTotal', '999999'),
    ('stormServer.MaxHilos', '2'),
    ('stormServer.MaxFilas', '100'),
    ('stormServer.bloqueBatch', '13'),
    ('stormWeb.saveFileSystem', '0'),
    ('stormWeb.certificadoPDF', '0');

-- ==== Filing stand-ins (issue 12): settings the filing and notification components read, all on
-- ==== stubs.RadicacionLocal (http://localhost:18080). Keep this block separate.
INSERT INTO STR_GRL_PROPERTIES (NOMBRE, VALOR) VALUES
    ('stormServer.urlRadicacionForest', 'http://localhost:18080/forest'),
    ('stormServer.urlGdocs', 'http://localhost:18080/gdocs/stormupload.do?stormupload=1'),
    ('stormServer.UrlServicio', 'http://localhost:18080/indice'),
    ('stormServer.finalizer.urlToken', 'http://localhost:18080/token'),
    ('stormServer.finalizer.clientId', 'storm'),
    ('stormServer.finalizer.clientSecret', 'storm-secreto'),
    ('stormServer.finalizer.user', 'stormserver'),
    ('stormServer.finalizer.password', 'storm-clave');
-- GDOCS process code per periodicity (ComponenteRadicaGDOCS reads it for the submission's period)
INSERT INTO STR_GDOCS_PRO (STRCODPER, STRCODPRO) VALUES (1, 1);
-- ==== end of the filing stand-ins block
