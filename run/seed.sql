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

-- Demo report: report 5 ("Informe de prueba"), monthly (periodicity 1), sent by entity 123456789
-- (area 1) with cut date 2024-01-31, as com.bellavel.user.util.EjemploInforme writes it.
INSERT INTO STR_GRL_PERIODICIDAD (STRCODPER, STRDESPER) VALUES (1, 'MENSUAL');
INSERT INTO STR_GRL_MONEDAS (STRCODMON, STRDESMON) VALUES (1, 'PESOS');
INSERT INTO STR_GRL_ENTIDADES (STRNITSO, STRNOMSOC, STRCODARE, STRTIPOID, STRNUMID) VALUES
    (123456789, 'ENTIDAD DE PRUEBA', 1, 1, '123456789');
INSERT INTO STR_GRL_INFORMES (STRCOTIIN, STRNOTIIN, STRREL) VALUES (5, 'Informe de prueba', '0');

-- Open authorization to send report 5 for 2024-01-31 ('T' = first transmission, not yet received)
INSERT INTO STR_CTL_AUTORIZA (STRNITSO, STRCOTIIN, STRFECBAL, STRSECAUT, STROBJAUT, STRINDREC, STRUSRNT,
    STRFECAUT, STRTIPOESTADO, STRFECINICIAL, STRFECFINAL, STRCODPER, STRPROCSER) VALUES
    (123456789, 5, '2024-01-31 00:00:00', 1, 'T', 0, 'demo', '2024-01-01 00:00:00', 'ABIERTA',
     '2024-01-01 00:00:00', '2024-12-31 00:00:00', 1, 0);

-- Format 100 "Balance" (mandatory): block 1, row 10 = value (+), name (A), date (F), class (P, list 1),
-- double of the value (+, written by formulas); row 20 = total (T).
-- Format 200 "Datos adicionales" (optional): block 1, row 10 = value (+), note (A).
INSERT INTO STR_GRL_FORMATOS (STRCODFOR, STRNOMFOR, STROBLIGA, STRNUMUCA, STRNUMCOL, STRTIPFOR, STRTIPO, STRJERARQ) VALUES
    (100, 'Balance', 1, 1, 5, 'F', 1, 'F'),
    (200, 'Datos adicionales', 0, 1, 2, 'F', 1, 'F');
INSERT INTO STR_GRL_UCAPTURA (STRCODFOR, STRCOUNCA, STRNOMUNCA, STRDESUNCA, STRTIPUNCA, STRCOUNCAREF, STRFECINI, STRFECFIN,
    STRTIPOCUENTA, STRTIPODESTINACION, STRDILIGENCIABLE, STRCODIGO) VALUES
    (100, 1, 'Saldos', 'Saldos del periodo', 'F', NULL, NULL, NULL, NULL, NULL, 'S', 'SAL'),
    (200, 1, 'Datos', 'Datos adicionales', 'F', NULL, NULL, NULL, NULL, NULL, 'S', 'DAT');
INSERT INTO STR_GRL_COLUMNAS (STRCODFOR, STRCODCOL, STRNOMCOL, STRCOLOBL) VALUES
    (100, 1, 'Valor', 'S'),
    (100, 2, 'Nombre', 'N'),
    (100, 3, 'Fecha', 'N'),
    (100, 4, 'Clase', 'N'),
    (100, 5, 'Doble', 'N'),
    (200, 1, 'Valor', 'N'),
    (200, 2, 'Nota', 'N');
INSERT INTO STR_GRL_CELDAS_FTO (STRCODFOR, STRCOUNCA, STRCODCOL, STRCODREN, STRSIGNO, STRCODLIS, STRMAXCAR, STRCARPER, STRFORMAT,
    STRFECINI, STRFECFIN) VALUES
    (100, 1, 1, 10, '+', NULL, NULL, NULL, NULL, '1900-01-01', NULL),
    (100, 1, 2, 10, 'A', NULL, 50, NULL, NULL, '1900-01-01', NULL),
    (100, 1, 3, 10, 'F', NULL, NULL, NULL, NULL, '1900-01-01', NULL),
    (100, 1, 4, 10, 'P', 1, NULL, NULL, NULL, '1900-01-01', NULL),
    (100, 1, 5, 10, '+', NULL, NULL, NULL, NULL, '1900-01-01', NULL),
    (100, 1, 1, 20, 'T', NULL, NULL, NULL, NULL, '1900-01-01', NULL),
    (200, 1, 1, 10, '+', NULL, NULL, NULL, NULL, '1900-01-01', NULL),
    (200, 1, 2, 10, 'A', NULL, 100, NULL, NULL, '1900-01-01', NULL);
INSERT INTO STR_TRA_LISTPARAM (STRCODLIS, STRCODPAR, STRNOMPAR, STRCODIGO) VALUES
    (1, '1', 'ACTIVO', 'ACT'),
    (1, '2', 'PASIVO', 'PAS');
-- Format 100 applies to every entity (999999999), format 200 to this entity in area 1
INSERT INTO STR_REL_FORMATO (STRCOTIIN, STRCODFOR, STRCODPER, STRNITSO, STRCODARE, STRCODMON, STRFECINI, STRFECFIN, STRTIPAPL) VALUES
    (5, 100, 1, 999999999, NULL, 1, '2000-01-01 00:00:00', NULL, 0),
    (5, 200, 1, 123456789, 1, 1, '2000-01-01 00:00:00', NULL, 0);

-- One formula of each type (STRCOTIFO): 3 assignment, 2 validation, 5 assignment in the database,
-- 4 alert, 1 indicator. STRDEFFOR is the formula XML: parameters, the STORM text and its variables.
INSERT INTO STR_GRL_FORMULAS (STRCOTIFO, STRCODEFO, STRTIPIND, STRDEDEFO, STRDEFFOR, STREXPIND, STRESTFOR, STREXDEFO,
    STRAPLSRV, STRAPLVAR, STRCODFOR, STRCOUNCA, STRAPLBL, STRLANGUAGE) VALUES
    (3, 1, NULL, 'DOBLE DEL VALOR',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="3"/><parametro nombre="id" value="1"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="nombre" value="doble"/>'
     || '<parametro nombre="descripcion" value="DOBLE DEL VALOR"/><parametro nombre="variable" value="false"/>'
     || '<parametro nombre="ifb" value="5-100-1"/><parametro nombre="activo" value="true"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[doble = valor * 2]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '<var name="doble" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="5" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'La columna 5 es el doble del valor', 'S', 'N', 100, 1, 'N', 'STORM'),
    (2, 1, NULL, 'EL VALOR NO PUEDE SER NEGATIVO',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="2"/><parametro nombre="id" value="1"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="nombre" value="positivo"/>'
     || '<parametro nombre="descripcion" value="EL VALOR NO PUEDE SER NEGATIVO"/><parametro nombre="variable" value="false"/>'
     || '<parametro nombre="ifb" value="5-100-1"/><parametro nombre="activo" value="true"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI valor < 0 ENTONCES INCORRECTO FIN_SI]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'El valor reportado no puede ser negativo', 'S', 'N', 100, 1, 'N', 'STORM'),
    (5, 1, NULL, 'VALOR MAS UNO EN LA COLUMNA 5 DEL REGISTRO CON EL MISMO NOMBRE',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="5"/><parametro nombre="id" value="1"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="nombre" value="registro"/>'
     || '<parametro nombre="descripcion" value="VALOR MAS UNO EN LA COLUMNA 5 DEL REGISTRO CON EL MISMO NOMBRE"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="activo" value="true"/>'
     || '<parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[registro = valor + 1]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '<var name="registro" functionName="BAU"><ifbr informe="5" formato="100" bloque="1" renglon="10"/>'
     || '<ifb informe="5" formato="100" bloque="1"/><c value="5"/><cc columna1="2" columna2="2"/></var>'
     || '</formula>',
     NULL, '1', 'Guarda en la base el valor mas uno', 'S', 'N', 100, 1, 'N', 'STORM'),
    (4, 1, NULL, 'VALOR ALTO',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="4"/><parametro nombre="id" value="1"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="nombre" value="alto"/>'
     || '<parametro nombre="descripcion" value="VALOR ALTO"/><parametro nombre="variable" value="false"/>'
     || '<parametro nombre="ifb" value="5-100-1"/><parametro nombre="activo" value="true"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI valor > 1000 ENTONCES ALERTA ''EL VALOR REPORTADO SUPERA 1000'' FIN_SI]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Alerta cuando el valor supera 1000', 'S', 'N', 100, 1, 'N', 'STORM'),
    (1, 1, 1, 'VALOR EN MILES',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="1"/><parametro nombre="id" value="1"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="nombre" value="miles"/>'
     || '<parametro nombre="descripcion" value="VALOR EN MILES"/><parametro nombre="variable" value="false"/>'
     || '<parametro nombre="ifb" value="5-100-1"/><parametro nombre="activo" value="true"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[valor / 1000]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Indicador: el valor en miles', 'S', 'N', 100, 1, 'N', 'STORM');
-- Formulas 3, 2 and 4 apply to every entity (999999999); 5 and 1 to this entity
INSERT INTO STR_REL_FORMULA (STRCOTIIN, STRCOTIFO, STRCODEFO, STRCODPER, STRNITSO, STRFECINI, STRFECFIN, STRTIPAPL, STRCODFASE,
    STRORDEN, STRINPESO, STRCODARE) VALUES
    (5, 3, 1, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 1, '1', NULL),
    (5, 2, 1, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 1, '1', NULL),
    (5, 5, 1, 1, 123456789, '2000-01-01 00:00:00', NULL, 0, 1, 1, '1', 1),
    (5, 4, 1, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 1, '1', NULL),
    (5, 1, 1, 1, 123456789, '2000-01-01 00:00:00', NULL, 0, 1, 1, '1', 1);

-- ==== Filing stand-ins: settings the filing and notification components read, all on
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

-- ==== Other input formats: report 6 "Informe relacional" (STRREL 1) of entity 123456789,
-- ==== cut 2024-01-31, monthly: format 300 with one variable block (rows 2, 3, ... as Excel numbers
-- ==== them; the cell rules are the template row 10): value (+), name (A), class (B, list 1). Its rows
-- ==== go to STRADMIN.DEMO_RELACIONAL (run/schema.sql) through the STR_GRL_MAPREL mapping.
INSERT INTO STR_GRL_INFORMES (STRCOTIIN, STRNOTIIN, STRREL) VALUES (6, 'Informe relacional', '1');
INSERT INTO STR_CTL_AUTORIZA (STRNITSO, STRCOTIIN, STRFECBAL, STRSECAUT, STROBJAUT, STRINDREC, STRUSRNT,
    STRFECAUT, STRTIPOESTADO, STRFECINICIAL, STRFECFINAL, STRCODPER, STRPROCSER) VALUES
    (123456789, 6, '2024-01-31 00:00:00', 1, 'T', 0, 'demo', '2024-01-01 00:00:00', 'ABIERTA',
     '2024-01-01 00:00:00', '2024-12-31 00:00:00', 1, 0);
INSERT INTO STR_GRL_FORMATOS (STRCODFOR, STRNOMFOR, STROBLIGA, STRNUMUCA, STRNUMCOL, STRTIPFOR, STRTIPO, STRJERARQ) VALUES
    (300, 'Movimientos', 1, 1, 3, 'V', 1, 'F');
INSERT INTO STR_GRL_UCAPTURA (STRCODFOR, STRCOUNCA, STRNOMUNCA, STRDESUNCA, STRTIPUNCA, STRCOUNCAREF, STRFECINI, STRFECFIN,
    STRTIPOCUENTA, STRTIPODESTINACION, STRDILIGENCIABLE, STRCODIGO) VALUES
    (300, 1, 'Movimientos', 'Movimientos del periodo', 'V', NULL, NULL, NULL, NULL, NULL, 'S', 'MOV');
INSERT INTO STR_GRL_COLUMNAS (STRCODFOR, STRCODCOL, STRNOMCOL, STRCOLOBL) VALUES
    (300, 1, 'Valor', 'S'),
    (300, 2, 'Nombre', 'N'),
    (300, 3, 'Clase', 'N');
INSERT INTO STR_GRL_CELDAS_FTO (STRCODFOR, STRCOUNCA, STRCODCOL, STRCODREN, STRSIGNO, STRCODLIS, STRMAXCAR, STRCARPER, STRFORMAT,
    STRFECINI, STRFECFIN) VALUES
    (300, 1, 1, 10, '+', NULL, 20, NULL, NULL, '1900-01-01', NULL),
    (300, 1, 2, 10, 'A', NULL, 100, NULL, NULL, '1900-01-01', NULL),
    (300, 1, 3, 10, 'B', 1, NULL, NULL, NULL, '1900-01-01', NULL);
INSERT INTO STR_REL_FORMATO (STRCOTIIN, STRCODFOR, STRCODPER, STRNITSO, STRCODARE, STRCODMON, STRFECINI, STRFECFIN, STRTIPAPL) VALUES
    (6, 300, 1, 999999999, NULL, 1, '2000-01-01 00:00:00', NULL, 0);
INSERT INTO STR_GRL_MAPREL (STRCODFOR, STRCOUNCA, STRXML) VALUES
    (300, 1, '<mapeo formato="300" bloque="1" esquema="STRADMIN" tabla="DEMO_RELACIONAL">'
     || '<columna codigo="1" colBD="VALOR"/><columna codigo="2" colBD="NOMBRE"/><columna codigo="3" colBD="CLASE"/></mapeo>');
-- ==== end of the other input formats block

-- ==== Alert task: task 1 of STR_CTL_REPR runs again every alert (4) and indicator (1) of
-- ==== report 5 for entity 123456789, area 1, cut 2024-01-31, periodicity 1, keeping a backup CSV of the
-- ==== old results. Its subtasks (one per submission, STR_TRA_PRC_ALERTA) come from enviar_alertas.sql.
INSERT INTO STR_CTL_REPR (STRREPRID, STRFECREC, STRCONF, STRESTADO) VALUES
    (1, '2024-02-05 10:00:00', '<tarea><area>1</area><cotiin>5</cotiin><fecbal>2024-01-31</fecbal><nit>123456789</nit>'
     || '<period>1</period><backup>SI</backup><alertasAProcesar>*</alertasAProcesar><indAProcesar>*</indAProcesar></tarea>', 3);
-- ==== end of the alert task block

-- ==== Formula functions: validations (type 2) of report 5 that call the function families
-- ==== of the solucionadores bundle; all pass on the valid sample (1500, 'ABC', 2024/01/15), so they add
-- ==== no error. 101 numbers and text, 102 dates, 103 searches and aggregates, 104 JavaScript.
INSERT INTO STR_GRL_FORMULAS (STRCOTIFO, STRCODEFO, STRTIPIND, STRDEDEFO, STRDEFFOR, STREXPIND, STRESTFOR, STREXDEFO,
    STRAPLSRV, STRAPLVAR, STRCODFOR, STRCOUNCA, STRAPLBL, STRLANGUAGE) VALUES
    (2, 101, NULL, 'VALOR Y NOMBRE BIEN FORMADOS',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="2"/><parametro nombre="id" value="101"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="VALOR Y NOMBRE BIEN FORMADOS"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI ISNULL(valor) || POTENCIA(valor, ''2'') < 0 || RESIDUO(valor, ''1'') != 0 || DV_NIT(valor) < 0'
     || ' || LENGTH(nombre) > 50 || !REG_EXP(nombre, ''[A-Z ]+'') || CONTIENE_TEXTO(nombre, ''@'') ENTONCES INCORRECTO FIN_SI]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '<var name="nombre" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="2" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Funciones de numeros y texto', 'S', 'N', 100, 1, 'N', 'STORM'),
    (2, 102, NULL, 'FECHA DEL SALDO EN EL PERIODO',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="2"/><parametro nombre="id" value="102"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="FECHA DEL SALDO EN EL PERIODO"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI NULL(fecha) != 0 ENTONCES SI fecha > FECHA_CORTE() || EXTRAERANNO(fecha) != EXTRAERANNO()'
     || ' || EXTRAERMES(fecha) != EXTRAERMES() || FECHA_CORTE() > HOY() ENTONCES INCORRECTO FIN_SI FIN_SI]]></strformula>'
     || '<var name="fecha" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="3" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Funciones de fechas', 'S', 'N', 100, 1, 'N', 'STORM'),
    (2, 103, NULL, 'NOMBRE UNICO Y VALOR DENTRO DEL BLOQUE',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="2"/><parametro nombre="id" value="103"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="NOMBRE UNICO Y VALOR DENTRO DEL BLOQUE"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI !unico || MAXIMO(''100'',''1'',''1'') < valor || MINIMO(''100'',''1'',''1'') > valor'
     || ' || TOTAL_FILAS(''100'',''1'') < 1 || NIT() != ''123456789'' ENTONCES INCORRECTO FIN_SI]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '<var name="unico" functionName="BRU"><ifbr informe="5" formato="100" bloque="1" renglon="10"/>'
     || '<ifb informe="5" formato="100" bloque="1"/><cc columna1="2" columna2="2"/></var>'
     || '</formula>',
     NULL, '1', 'Busqueda en lo reportado y agregados', 'S', 'N', 100, 1, 'N', 'STORM'),
    (2, 104, NULL, 'VALOR NO NEGATIVO (JAVASCRIPT)',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="2"/><parametro nombre="id" value="104"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="VALOR NO NEGATIVO (JAVASCRIPT)"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="JAVASCRIPT"/>'
     || '<strformula><![CDATA[if (NULL(valor) < 0 || POTENCIA(valor, ''2'') < 0 || EXTRAERANNO() != 2024 || CurrentContext.getCotiIn() != 5)'
     || ' INCORRECTO(''VALOR NEGATIVO'');]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Formula en JavaScript con las mismas funciones', 'S', 'N', 100, 1, 'N', 'JAVASCRIPT');
INSERT INTO STR_REL_FORMULA (STRCOTIIN, STRCOTIFO, STRCODEFO, STRCODPER, STRNITSO, STRFECINI, STRFECFIN, STRTIPAPL, STRCODFASE,
    STRORDEN, STRINPESO, STRCODARE) VALUES
    (5, 2, 101, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 2, '1', NULL),
    (5, 2, 102, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 3, '1', NULL),
    (5, 2, 103, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 4, '1', NULL),
    (5, 2, 104, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 5, '1', NULL);
-- ==== end of the formula functions block

-- ==== Formula functions, continued: the families that 101-104 leave out, on the valid sample.
-- ==== 105 (type 3) keeps the value in the global memory (MEM_); 106 (type 2) recomputes the T cell of
-- ==== 100_1 (TOTAL) and checks it against MEM_valor, the entity's name (RAZON_SOCIAL), the row of a
-- ==== formula that is not per row (FILA, -1) and the legal representative (VALIDAR_REPR, row below);
-- ==== 107 (type 5, after ComponenteInsertaRegistrosManager stored the cells) searches the stored name:
-- ==== stored once (BAV, BAU), and so not unique between reported and stored (BTU false), then, when the
-- ==== optional format 200 was sent, clears its already stored block 200_1 in memory (LIMPIAR_BLK_FMT
-- ==== gives its 1 row).
INSERT INTO STR_GRL_DATOS_TERCERO (STRNITSO, STRNUMID, STRNOM1, STRAPELLIDO1, STRESTREP, STRFECPOS, STRFECRET) VALUES
    (123456789, '79123456', 'REPRESENTANTE', 'DE PRUEBA', 'A', '2020-01-01 00:00:00', NULL);
INSERT INTO STR_GRL_FORMULAS (STRCOTIFO, STRCODEFO, STRTIPIND, STRDEDEFO, STRDEFFOR, STREXPIND, STRESTFOR, STREXDEFO,
    STRAPLSRV, STRAPLVAR, STRCODFOR, STRCOUNCA, STRAPLBL, STRLANGUAGE) VALUES
    (3, 105, NULL, 'VALOR EN MEMORIA',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="3"/><parametro nombre="id" value="105"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="VALOR EN MEMORIA"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[MEM_valor = valor]]></strformula>'
     || '<var name="valor" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Variable MEM_ que leen las formulas siguientes', 'S', 'N', 100, 1, 'N', 'STORM'),
    (2, 106, NULL, 'TOTAL, ENTIDAD Y REPRESENTANTE LEGAL',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="2"/><parametro nombre="id" value="106"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="TOTAL, ENTIDAD Y REPRESENTANTE LEGAL"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI TOTAL(''100'',''1'') != 0 || total != MEM_valor || RAZON_SOCIAL() != ''ENTIDAD DE PRUEBA'''
     || ' || FILA() >= 0 || VALIDAR_REPR() != ''79123456'' ENTONCES INCORRECTO FIN_SI]]></strformula>'
     || '<var name="total" functionName="VR"><vr informe="5" formulario="100" bloque="1" columna="1" renglon="20"/></var>'
     || '</formula>',
     NULL, '1', 'Totales, memoria y otras funciones', 'S', 'N', 100, 1, 'N', 'STORM'),
    (5, 107, NULL, 'NOMBRE GUARDADO UNA VEZ',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="5"/><parametro nombre="id" value="107"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="NOMBRE GUARDADO UNA VEZ"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="STORM"/>'
     || '<strformula><![CDATA[SI !guardado || !unico || unicoTotal'
     || ' || (!ISNULL(dato200) && LIMPIAR_BLK_FMT(''200'',''1'') != 1) ENTONCES INCORRECTO FIN_SI]]></strformula>'
     || '<var name="guardado" functionName="BAV"><ifbr informe="5" formato="100" bloque="1" renglon="10"/>'
     || '<ifb informe="5" formato="100" bloque="1"/><cc columna1="2" columna2="2"/></var>'
     || '<var name="unico" functionName="BAU"><ifbr informe="5" formato="100" bloque="1" renglon="10"/>'
     || '<ifb informe="5" formato="100" bloque="1"/><cc columna1="2" columna2="2"/></var>'
     || '<var name="unicoTotal" functionName="BTU"><ifbr informe="5" formato="100" bloque="1" renglon="10"/>'
     || '<ifb informe="5" formato="100" bloque="1"/><cc columna1="2" columna2="2"/></var>'
     || '<var name="dato200" functionName="VR"><vr informe="5" formulario="200" bloque="1" columna="1" renglon="10"/></var>'
     || '</formula>',
     NULL, '1', 'Busquedas en la base y limpieza de un bloque ya guardado', 'S', 'N', 100, 1, 'N', 'STORM');
INSERT INTO STR_REL_FORMULA (STRCOTIIN, STRCOTIFO, STRCODEFO, STRCODPER, STRNITSO, STRFECINI, STRFECFIN, STRTIPAPL, STRCODFASE,
    STRORDEN, STRINPESO, STRCODARE) VALUES
    (5, 3, 105, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 2, '1', NULL),
    (5, 2, 106, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 6, '1', NULL),
    (5, 5, 107, 1, 123456789, '2000-01-01 00:00:00', NULL, 0, 1, 2, '1', 1);
-- ==== end of the formula functions, continued block

-- ==== Start event: event formula (STRCOTIFO 0) 900 of report 5, which ComponenteCargaInfoBasica
-- ==== runs before it reads the formats of the area; in JavaScript, CurrentContext.setArea moves a year-end
-- ==== report (cut date in December) to area 2. The demo (cut 2024-01-31) keeps area 1 and its formats.
INSERT INTO STR_GRL_FORMULAS (STRCOTIFO, STRCODEFO, STRTIPIND, STRDEDEFO, STRDEFFOR, STREXPIND, STRESTFOR, STREXDEFO,
    STRAPLSRV, STRAPLVAR, STRCODFOR, STRCOUNCA, STRAPLBL, STRLANGUAGE) VALUES
    (0, 900, NULL, 'CIERRE DE ANO EN EL AREA 2',
     '<formula><parametro nombre="tipo" value="STORM"/><parametro nombre="id_tipo" value="0"/><parametro nombre="id" value="900"/>'
     || '<parametro nombre="informe" value="5"/><parametro nombre="descripcion" value="CIERRE DE ANO EN EL AREA 2"/>'
     || '<parametro nombre="variable" value="false"/><parametro nombre="ifb" value="5-100-1"/><parametro nombre="strlanguage" value="JAVASCRIPT"/>'
     || '<strformula><![CDATA[if (EXTRAERMES() == 12) CurrentContext.setArea(2);]]></strformula>'
     || '</formula>',
     NULL, '1', 'Evento de inicio: el informe de diciembre se valida con los formatos del area 2', 'S', 'N', 100, 1, 'N', 'JAVASCRIPT');
INSERT INTO STR_REL_FORMULA (STRCOTIIN, STRCOTIFO, STRCODEFO, STRCODPER, STRNITSO, STRFECINI, STRFECFIN, STRTIPAPL, STRCODFASE,
    STRORDEN, STRINPESO, STRCODARE) VALUES
    (5, 0, 900, 1, 999999999, '2000-01-01 00:00:00', NULL, 0, 1, 1, '1', NULL);
-- ==== end of the start event block
