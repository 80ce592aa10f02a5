# Writes the sample files of the other input formats (README "Other input formats"). Run from run/.
#   muestras/plano/05_123456789_20240131.str        report 5 as a flat text file (entry inf_enviados/<name>.txt)
#   muestras/csv/05_123456789_20240131.str          report 5 as CSV entries (<codfor>.csv), as generaArchivoSTRPlain writes it
#   muestras/excel/06_123456789_20240131.xlsx       report 6 as an Excel workbook (sheet <name>_<codfor>)
#   muestras/relacional/06_123456789_20240131.str   report 6 (relational) as XML, and its retransmission
#   muestras/relacional/retransmision/06_123456789_20240131.str
import os
import zipfile
FECHA = (2024, 2, 1, 9, 0, 0)
def entrada(z, nombre, texto):
    i = zipfile.ZipInfo(nombre, FECHA)
    i.compress_type = zipfile.ZIP_DEFLATED
    z.writestr(i, texto)
def escribir(ruta, entradas):
    os.makedirs(os.path.dirname(ruta), exist_ok=True)
    with zipfile.ZipFile(ruta, 'w', zipfile.ZIP_DEFLATED) as z:
        for nombre, texto in entradas:
            entrada(z, nombre, texto)

# flat text: fixed width, record types 01, 02, 10 (data) and 99
plano = ['000001' '01' '00123456789' '0' '2' '20240131' '000008' '05',
         '000002' '02' '00000' '1' '1' '00100',
         '000003' '10' '00100' '01' '0001' '000010' '+' '1500',
         '000004' '10' '00100' '02' '0001' '000010' 'A' 'ABC',
         '000005' '10' '00100' '03' '0001' '000010' 'F' '2024/01/15',
         '000006' '10' '00100' '04' '0001' '000010' 'P' '1',
         '000007' '10' '00100' '01' '0001' '000020' 'T' '0',
         '000008' '99']
escribir('muestras/plano/05_123456789_20240131.str', [('inf_enviados/05_123456789_20240131.txt', '\r\n'.join(plano) + '\r\n')])

# CSV: one entry per format, ';' separated, header BLOQUE;FILA;COL<n>
escribir('muestras/csv/05_123456789_20240131.str', [
    ('100.csv', 'BLOQUE;FILA;COL1;COL2;COL3;COL4;COL5\r\n1;10;1500;ABC;2024/01/15;1;\r\n1;20;0;;;;\r\n'),
    ('200.csv', 'BLOQUE;FILA;COL1;COL2\r\n1;10;250;\r\n')])

# Excel (.xlsx written by hand: one sheet, inline strings): header row, then one row per record
def celda(ref, v):
    if isinstance(v, (int, float)):
        return '<c r="%s"><v>%s</v></c>' % (ref, v)
    return '<c r="%s" t="inlineStr"><is><t>%s</t></is></c>' % (ref, v)
filas = [['Valor', 'Nombre'], [1500, 'ABC'], [250, 'DEF']]
hoja = ''.join('<row r="%d">%s</row>' % (i + 1, ''.join(celda('%s%d' % ('ABC'[j], i + 1), v) for j, v in enumerate(f)))
               for i, f in enumerate(filas))
ns = 'http://schemas.openxmlformats.org/'
escribir('muestras/excel/06_123456789_20240131.xlsx', [
    ('[Content_Types].xml', '<?xml version="1.0" encoding="UTF-8"?><Types xmlns="%spackage/2006/content-types">'
     '<Default Extension="rels" ContentType="application/vnd.openxmlformats-package.relationships+xml"/>'
     '<Default Extension="xml" ContentType="application/xml"/>'
     '<Override PartName="/xl/workbook.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml"/>'
     '<Override PartName="/xl/worksheets/sheet1.xml" ContentType="application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml"/>'
     '</Types>' % ns),
    ('_rels/.rels', '<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="%spackage/2006/relationships">'
     '<Relationship Id="rId1" Type="%sofficeDocument/2006/relationships/officeDocument" Target="xl/workbook.xml"/></Relationships>' % (ns, ns)),
    ('xl/workbook.xml', '<?xml version="1.0" encoding="UTF-8"?><workbook xmlns="%sspreadsheetml/2006/main" xmlns:r="%sofficeDocument/2006/relationships">'
     '<sheets><sheet name="Movimientos_300" sheetId="1" r:id="rId1"/></sheets></workbook>' % (ns, ns)),
    ('xl/_rels/workbook.xml.rels', '<?xml version="1.0" encoding="UTF-8"?><Relationships xmlns="%spackage/2006/relationships">'
     '<Relationship Id="rId1" Type="%sofficeDocument/2006/relationships/worksheet" Target="worksheets/sheet1.xml"/></Relationships>' % (ns, ns)),
    ('xl/worksheets/sheet1.xml', '<?xml version="1.0" encoding="UTF-8"?><worksheet xmlns="%sspreadsheetml/2006/main"><sheetData>%s</sheetData></worksheet>' % (ns, hoja))])

# relational report 6 as XML: a variable block, a decimal value and a list cell (sign B, "<code>_<text>")
def reg(**a): return '<reg ' + ' '.join('%s="%s"' % kv for kv in a.items()) + '/>'
def informe(celdas):
    r = [reg(secuencia=1, tip_reg=1, cod_entidad='123456789', l_fec_reporta='2024/01/31 00:00:00', reg_enviados='%010d' % (len(celdas) + 3),
             tip_entidad=50, tip_informe=6, periodicidad=1),
         reg(secuencia=2, tip_reg=2, moneda=1, fto_puc=300, tip_informacion=1)]
    for i, (fila, col, signo, valor) in enumerate(celdas):
        r.append(reg(secuencia=i + 3, tip_reg=4, num_formato=300, num_columna=col, num_ucaptura=1, num_renglon=fila, signo=signo,
                     valor_rep='0.0', texto_rep=valor))
    r.append(reg(secuencia=len(celdas) + 3, tip_reg=9))
    return '<java versionApp="3.7.1" areaRegistrada="1">\n' + '\n'.join(r) + '\n</java>\n'
x = 'inf_enviados/06_123456789_20240131.xml'
escribir('muestras/relacional/06_123456789_20240131.str', [(x, informe(
    [(1, 1, '+', '1500.75'), (1, 2, 'A', 'ABC'), (1, 3, 'B', '1_ACTIVO'), (2, 1, '+', '250'), (2, 2, 'A', 'DEF')]))])
escribir('muestras/relacional/retransmision/06_123456789_20240131.str', [(x, informe([(1, 1, '+', '99'), (1, 2, 'A', 'XYZ')]))])
