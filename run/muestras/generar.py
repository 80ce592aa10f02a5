# Writes the two demo report files of run/muestras (zip with entry inf_enviados/<name>.xml): the valid
# report (muestras/) and one whose date cell (format 100, block 1, row 10, column 3) is not a date
# (muestras/error/), both named as the client names them. Run from run/.
import os
import zipfile
def reg(**a): return '<reg ' + ' '.join('%s="%s"' % kv for kv in a.items()) + '/>'
def informe(fecha_celda):
    r = [reg(secuencia=1, tip_reg=1, cod_entidad='123456789', l_fec_reporta='2024/01/31 00:00:00', reg_enviados='0000000010',
             tip_entidad=50, tip_informe=5, periodicidad=1),
         reg(secuencia=2, tip_reg=2, moneda=1, fto_puc=100, tip_informacion=1),
         reg(secuencia=3, tip_reg=4, num_formato=100, num_columna=1, num_ucaptura=1, num_renglon=10, signo='+', valor_rep='1500.0', texto_rep='1500'),
         reg(secuencia=4, tip_reg=4, num_formato=100, num_columna=2, num_ucaptura=1, num_renglon=10, signo='A', valor_rep='0.0', texto_rep='ABC'),
         reg(secuencia=5, tip_reg=4, num_formato=100, num_columna=3, num_ucaptura=1, num_renglon=10, signo='F', valor_rep='0.0', texto_rep=fecha_celda),
         reg(secuencia=6, tip_reg=4, num_formato=100, num_columna=4, num_ucaptura=1, num_renglon=10, signo='P', valor_rep='1.0', texto_rep='1'),
         reg(secuencia=7, tip_reg=4, num_formato=100, num_columna=1, num_ucaptura=1, num_renglon=20, signo='T', valor_rep='0.0', texto_rep='0'),
         reg(secuencia=8, tip_reg=2, moneda=1, fto_puc=200, tip_informacion=1),
         reg(secuencia=9, tip_reg=4, num_formato=200, num_columna=1, num_ucaptura=1, num_renglon=10, signo='+', valor_rep='250.0', texto_rep='250'),
         reg(secuencia=10, tip_reg=9)]
    return '<java versionApp="3.7.1" areaRegistrada="1">\n' + '\n'.join(r) + '\n</java>\n'
nombre = '05_123456789_20240131'
os.makedirs('muestras/error', exist_ok=True)
for carpeta, fecha in (('muestras', '2024/01/15'), ('muestras/error', '2024/13/45')):
    with zipfile.ZipFile('%s/%s.str' % (carpeta, nombre), 'w', zipfile.ZIP_DEFLATED) as z:
        i = zipfile.ZipInfo('inf_enviados/%s.xml' % nombre, (2024, 2, 1, 9, 0, 0))
        i.compress_type = zipfile.ZIP_DEFLATED
        z.writestr(i, informe(fecha))
