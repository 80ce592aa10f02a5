/*
 * Loads the reference data that later components read from the Contexto. It covers the formats
 * that apply to the entity's area at the cut date, their capture blocks, their mandatory columns,
 * a validation matrix per cell, the currency codes, the list parameters and the validation
 * expressions. ejecutarComponente first resolves the entity by nit and runs any start events,
 * which may change the area, and only then queries formats. Each format is then expanded into
 * blocks, columns and cells. The three facade managers share the context connection, and their
 * commands are closed in a finally block before the results are published to the context.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.conexiondb.ExpresionesVO;
import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.conexiondb.StrBloque;
import com.bellavel.conexiondb.Str_Grl_Celdas_Fto_VO;
import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.serverconf.db.DBManager;
import com.bellavel.serverconf.db.FreeResult;
import com.bellavel.storm.admin.aplica.AplicaAuxFacadeImpl;
import com.bellavel.storm.admin.aplica.AplicaFormatoFacadeImpl;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.admin.entidades.Columna;
import com.bellavel.storm.admin.entidades.Entidad;
import com.bellavel.storm.admin.entidades.Formula;
import com.bellavel.storm.admin.entidades.Formulario;
import com.bellavel.storm.admin.entidades.Moneda;
import com.bellavel.storm.admin.entidades.StandardParam;
import com.bellavel.storm.admin.exception.STORMAdminException;
import com.bellavel.storm.admin.formularios.FormularioFacadeImpl;
import com.bellavel.storm.admin.objetos.FormulaDef;
import com.bellavel.storm.admin.utils.FacadeUtils;
import com.bellavel.storm.admin.xml.utils.XMLFormula;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.formato.FormatoJerarquico;
import com.bellavel.utils.Matriz;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * Declares no fields, so every run keeps its state in local maps and in the Contexto; clone
 * therefore yields an independent instance.
 */
public class ComponenteCargaInfoBasica implements Componente, Cloneable {

	/**
	 * Cell validation expressions by "type_id" (type 1 allowed characters, type 2 value format),
	 * the id being the one a cell carries in strformat.
	 */
	public HashMap<String, ExpresionesVO> recuperarExpresiones(Contexto contexto)
			throws STORMAdminException {
		try {
			DBManager manager = new DBManager();
			manager.setConexion(contexto.getConnection());
			FreeResult data = manager.consultar(
					"SELECT stridexp, strtipexp, strdescripcion, strexpresion FROM str_grl_expresiones");
			HashMap<String, ExpresionesVO> expresiones = new HashMap<String, ExpresionesVO>();
			// Columns are read by position: 0 id, 1 type, 2 description, 3 expression. The key is
			// built as type then id, so type 2 with id 7 becomes "2_7". A later row with the same
			// key replaces the earlier one. A non-numeric id or type throws NumberFormatException,
			// which is not caught here.
			for (Object fila : data.getDatosFila()) {
				ArrayList row = (ArrayList) fila;
				ExpresionesVO exp = new ExpresionesVO();
				exp.setStridexp(Integer.parseInt(row.get(0).toString()));
				exp.setStrtipo(Integer.parseInt(row.get(1).toString()));
				exp.setStrdescripcion((String) row.get(2));
				exp.setStrexpresion(row.get(3).toString());
				expresiones.put(exp.getStrtipo() + "_" + exp.getStridexp(), exp);
			}
			return expresiones;
		} catch (SQLException exc) {
			throw new STORMAdminException("Error general en la DB : "
					+ exc.getMessage());
		}
	}

	/**
	 * Reads every row of str_tra_listparam and keys each parameter by list code, a dash and
	 * parameter code, so list 12 with parameter 3 becomes "12-3".
	 */
	public HashMap<String, StandardParam> recuperarTodosStdParam(
			Contexto contexto) throws STORMAdminException {

		try {

			DBManager manager = new DBManager();
			manager.setConexion(contexto.getConnection());
			// SELECT * means the three fields below depend on the table's column order: list code,
			// parameter code, name. A null in any of them throws NullPointerException at toString.
			String sql = "SELECT * FROM str_tra_listparam";
			FreeResult data = manager.consultar(sql);
			HashMap<String, StandardParam> dataList = new HashMap<String, StandardParam>();
			ArrayList queryData = (ArrayList) data.getDatosFila();
			ListIterator iter = queryData.listIterator();

			while (iter.hasNext()) {
				ArrayList currentRow = (ArrayList) iter.next();
				StandardParam stdParam = new StandardParam();

				stdParam.setStrCodLis((String) currentRow.get(0).toString());
				stdParam.setStrCodPar((String) currentRow.get(1).toString());
				stdParam.setStrNomPar((String) currentRow.get(2).toString());
				// Duplicate keys keep the last row returned.
				dataList.put(stdParam.getStrCodLis() + "-"
						+ stdParam.getStrCodPar(), stdParam);

			}

			return dataList;
		} catch (SQLException exc) {
			throw new STORMAdminException("Error general en la DB : "
					+ exc.getMessage());
		}
	}

	/**
	 * Returns the capture blocks of a format whose validity period contains the cut date, ordered
	 * by block code; the bounds are compared with the cut date as 'yyyy-MM-dd' text. A null
	 * strfecini or strfecfin leaves that side of the period open. This is the block source for
	 * non-hierarchical formats.
	 */
	public ArrayList recuperarTodosBloqueFormulario(Contexto contexto,
			String idFormulario, String fechaCorte)
			throws STORMAdminException {
		try {

			DBManager manager = new DBManager();
			manager.setConexion(contexto.getConnection());
			FreeResult data = manager
					.consultar("SELECT * FROM str_grl_ucaptura "
							+ " WHERE strcodfor = " + idFormulario  
							+ " AND (strfecini IS NULL OR '"+fechaCorte+"' >= strfecini) "
							+ " AND (strfecfin IS NULL OR '"+fechaCorte+"' <= strfecfin) " 
							+ " ORDER BY strcounca");
			ArrayList bloques = new ArrayList();
			ArrayList queryData = (ArrayList) data.getDatosFila();
			ListIterator iter = queryData.listIterator();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			while (iter.hasNext()) {
                Timestamp fechaIni=null;
                Timestamp fechaFin=null;
				ArrayList singleRow = (ArrayList) iter.next();             
                // Columns 6 and 7 carry the block's dates as text. Each is parsed with the
                // yyyy-MM-dd pattern; a parse failure leaves the Timestamp null, the same result
                // as a null column.
                String fi =(String)singleRow.get(6);
                String ff =(String)singleRow.get(7);
                if (fi!=null)
                    try{
                       fechaIni = new Timestamp(format.parse(fi).getTime());
                    }catch(Exception e){};
                if (ff!=null)
                    try{
                        fechaFin = new Timestamp(format.parse(ff).getTime());
                    }catch(Exception e){};
				StrBloque bloqueActual = new StrBloque();

				bloqueActual.setStrcodfor(Integer.parseInt(singleRow.get(0)
						.toString()));
				bloqueActual.setStrcounca(Integer.parseInt(singleRow.get(1)
						.toString()));
				bloqueActual.setStrnomunca((String) singleRow.get(2).toString());
				// Column 4 sets the variable-block flag: "V" gives true, any other non-null value
				// false, and null leaves the StrBloque default. Column 5, the reference block, is
				// set only when present.
				if (singleRow.get(4) != null)
					bloqueActual
							.setStrtipunca(singleRow.get(4).toString().equals("V"));
				if (singleRow.get(5) != null)
					bloqueActual.setStrcouncaref(Integer.parseInt(singleRow.get(
							5).toString()));
				bloqueActual.setStrfecini(fechaIni);
				bloqueActual.setStrfecfin(fechaFin);

				bloques.add(bloqueActual);
			}

			return bloques;
		} catch (SQLException exc) {
			throw new STORMAdminException("Error general en la DB : "
					+ exc.getMessage());
		}

	}

	/**
	 * Returns 1 when every step completes; any failure leaves as an exception.
	 */
	@Override
	public int ejecutarComponente(Contexto contexto) throws Exception {

		AplicaFormatoFacadeImpl aplFormato = new AplicaFormatoFacadeImpl();
		aplFormato.getManager().setConexion(contexto.getConnection());

		FormularioFacadeImpl formatoF = new FormularioFacadeImpl();
		formatoF.getManager().setConexion(contexto.getConnection());

		AplicaAuxFacadeImpl aplAux = new AplicaAuxFacadeImpl();
		aplAux.getManager().setConexion(contexto.getConnection());

		// mapa holds one Str_Grl_Formatos_VO per format code string. formatosJerarquicos holds the
		// FormatoJerarquico of hierarchical formats, keyed by String.valueOf of the code.
		// aplicaFormatos holds one Matriz per "format_block" key.
		HashMap mapa = new HashMap();
        HashMap formatosJerarquicos = new HashMap();
        // Mandatory column codes (strcolobl 'S') by format code, for ComponenteValidaColObl.
        HashMap columnasObligatorias = new HashMap();
		HashMap aplicaFormatos = new HashMap();
		try {

		// This single yyyy-MM-dd string is the cut date passed to every date filter below.
		String fc = new SimpleDateFormat("yyyy-MM-dd").format(contexto.getFecCort());
        Entidad ent = aplAux.recuperarEntidadIndividual(contexto.getNit());
        // The area must be numeric; a non-numeric strCodAre throws NumberFormatException before
        // anything else is loaded.
        contexto.setArea(Integer.parseInt(ent.getStrCodAre()));
        contexto.setRazonSocial(ent.getStrNomSoc());
        // Los eventos de inicio se ejecutan antes de cargar los formatos y pueden cambiar el area
        ArrayList<Formula> eventos = aplFormato.recuperarEventosInformePorCorteArea(contexto.getCotiIn()+"",
                                            contexto.getCodPer()+"",fc,contexto.getNit(),contexto.getArea()+"");
        if (eventos!=null && eventos.size()>0){
            ArrayList<FormulaCargada> fcs = new ArrayList<FormulaCargada>();
            // Each event Formula becomes a FormulaCargada. Its XML definition is trimmed, parsed
            // and turned into a FormulaDef that supplies the formula text and its variable map.
            // aplvar and aplicaATodos are true only for exactly "S", and tipInd is set only when
            // present.
            for (Formula formula : eventos) {
                FormulaCargada fc2 = new FormulaCargada();
                fc2.setStrcodefo(Integer.parseInt(formula.getStrCoDeFo()));
                XMLFormula xmlToFormula = new XMLFormula();
                fc2.setBloque(formula.getStrCoUnCa());
                fc2.setFormato(formula.getStrCodFor());
                fc2.setAplvar(formula.getStrAplVar().equals("S"));
                fc2.setDedefo(formula.getStrDeDeFo());
                FormulaDef fd = xmlToFormula.crearFormulaXML(FacadeUtils.xmlStringToDOM(formula.getStrDefFor().trim()).getRootElement());
                fc2.setFormula(fd.getStrFormula());
                // Each loaded event carries the context's current cotifo.
                fc2.setStrcotifo(contexto.getCotifo());
                fc2.setMapVars(fd.getMapVariables());
                if (formula.getStrTipInd()!=null)
                    fc2.setTipInd(Integer.parseInt(formula.getStrTipInd()));
                fc2.setAplicaATodos("S".equals(formula.getStrAplBl()));
                fc2.setStrLanguage(formula.getStrLanguage());
                fcs.add(fc2);
            }
            ComponenteValidaEventos cve  = new ComponenteValidaEventos();
            // The events and an empty reg2Enviar are placed in the context so
            // ComponenteValidaEventos runs on them alone; reg2Enviar is replaced by mapa at the
            // end.
            contexto.setFormulasCargadas(fcs);
            int area = contexto.getArea();
            contexto.setReg2Enviar(new HashMap());
            cve.ejecutarComponente(contexto);
            // The area is read again after the events, so a changed area is the one used by the
            // format query below.
            if (contexto.getArea()!=area)
            {
                System.out.println("El evento de inicio cambio el area aplicada "+
                        area+"->"+contexto.getArea());
                ent.setStrCodAre(contexto.getArea()+""); 
            }
            // cotifo becomes 3 only when start events existed; otherwise it keeps its incoming
            // value.
            contexto.setCotifo(3);

        }

        // Formats are filtered by cotiIn, codPer, cut date, nit and the possibly updated area.
        ArrayList listFormatos = aplFormato.recuperarFormatosPorCorteArea(contexto.getCotiIn()+"",
                                   contexto.getCodPer()+"",fc,contexto.getNit(),contexto.getArea()+"");

        for (int i = 0; i < listFormatos.size(); i++) {
			Formulario form = (Formulario) listFormatos.get(i);

            Str_Grl_Formatos_VO formatos = new Str_Grl_Formatos_VO();

			formatos.setStrCodFor(Integer.parseInt(form.getStrCodFor()));
			formatos.setStrObliga(Integer.parseInt(form.getStrObliga()));
			formatos.setStrNomFor(form.getStrNomFor());
			formatos.setStrNumCa(Integer.parseInt(form.getStrNumUca()));
			formatos.setStrNumCol(Integer.parseInt(form.getStrNumCol()));
			// tipFor is true for "V" in any case, while jerarquico needs exactly "T".
			formatos.setStrTipFor(form.getStrTipFor().equalsIgnoreCase("V")?true:false);
			formatos.setStrTipo(Integer.parseInt(form.getStrTipo()));
            formatos.setJerarquico("T".equals(form.getStrJerarq())?true:false);

            
            // Hierarchical formats take only the blocks linked in STR_REL_UCAPTURAREA and also get
            // a FormatoJerarquico built from them; other formats take all blocks valid at the cut
            // date.
            if (formatos.isJerarquico())
            {
                ArrayList bloques = recuperarBloquesFormulario(contexto, form.getStrCodFor(),fc);
                FormatoJerarquico fj = this.definirJerarquiaBloquesPorFormato(formatos, bloques);
                formatosJerarquicos.put(String.valueOf(formatos.getStrCodFor()), fj);
                formatos.setStrBloques(bloques);
            }
            else
            {
			    ArrayList bloques = recuperarTodosBloqueFormulario(contexto,
				    form.getStrCodFor(),fc);
			    formatos.setStrBloques(bloques);
            }
			formatos.setNumUca(Integer.parseInt(form.getStrNumUca()));

			mapa.put(form.getStrCodFor(), formatos);

			ArrayList cols = formatoF.recuperarTodosColumnaFormulario(form
					.getStrCodFor());
			HashMap tempCols = new HashMap();
			ArrayList colsObl = new ArrayList();
			for (int k = 0; k < cols.size(); k++) {
				Columna col = (Columna) cols.get(k);
				tempCols.put(col.getStrCodCol(), col);
				// Here only an uppercase 'S' marks a column mandatory, and its code is stored as
				// an Integer in the list given to ComponenteValidaColObl.
				if (col.getStrColObl().charAt(0) == 'S') {
					colsObl.add(Integer.valueOf(col.getStrCodCol()));
				}
			}
			columnasObligatorias.put(form.getStrCodFor(), colsObl);

			// Only cells valid at the cut date are loaded.
			ArrayList celdas = formatoF.recuperarTodosCeldaPorFormatoPorFecha(
					form.getStrCodFor(),fc);
			for (int j = 0; j < celdas.size(); j++) {
				Celda celda = (Celda) celdas.get(j);
				ValidaCeldaVO valCelda = new ValidaCeldaVO();

				int codigoFormato = Integer.parseInt(celda.getStrCodFor());
				int codigoColumna = Integer.parseInt(celda.getStrCodCol());
				int codigoUnca = Integer.parseInt(celda.getStrCoUnca());
				int codigoRen = Integer.parseInt(celda.getStrCodRen());
				String signo = celda.getStrSigno();
				// A null list code stays 0.
				int codigoLista = 0;
				if (celda.getStrCodLis() != null)
					codigoLista = Integer.parseInt(celda.getStrCodLis());
				Columna col = (Columna) tempCols.get(celda.getStrCodCol());
				char columnaObligatoria = col.getStrColObl().charAt(0);

				Str_Grl_Celdas_Fto_VO celdaM = new Str_Grl_Celdas_Fto_VO();
				// Codes are copied into celdaM only when non-negative; a negative code leaves that
				// field at its default.
				if (codigoFormato >= 0)
					celdaM.setStrCodFor(codigoFormato);
				if (codigoColumna >= 0) {
					celdaM.setStrCodCol(codigoColumna);
					valCelda.setStrSigno(signo);
				}
				if (codigoUnca >= 0)
					celdaM.setStrCoUnCa(codigoUnca);
				if (codigoRen >= 0)
					celdaM.setStrCodRen(codigoRen);
				// "S" in any case sets the sign flag true, and null or "N" sets it false. Any
				// other value, for example "C", leaves celdaM's flag at its default.
				if (signo != null && !signo.equalsIgnoreCase("N")) {
					if (signo.equalsIgnoreCase("S"))
						celdaM.setStrSigno(true);
				} else {
					celdaM.setStrSigno(false);
				}
				celdaM.setStrCodLis(codigoLista);

				valCelda.setCodList(codigoLista);
				// Accepts either case here; any character other than n, N, s or S leaves both
				// mandatory flags unset.
				if (columnaObligatoria == 'n' || columnaObligatoria == 'N') {
					celdaM.setStrColObl(false);
					valCelda.setStrColObl(false);
				} else if (columnaObligatoria == 's' || columnaObligatoria == 'S') {
					celdaM.setStrColObl(true);
					valCelda.setStrColObl(true);
				}

				// The sign is stored on valCelda whatever the column code, and every loaded cell
				// is marked editable.
				valCelda.setStrSigno(signo);
				valCelda.setEditable(true);
                // A null or blank sign sets no limit. For "C" or "A" the cell's own
                // limit applies unless it is null or "0", in which case the context default is
                // used.
                if (signo != null && signo.trim().length() > 0
                        && (signo.trim().charAt(0)=='C' ||  signo.trim().charAt(0)=='A'))
                {
                    if (celda.getStrMaxCar()!=null && !celda.getStrMaxCar().equals("0"))
                        valCelda.setMaxCar(Integer.parseInt(celda.getStrMaxCar()));
                    else
                        valCelda.setMaxCar(contexto.getMaxCar());
                }
                // strcarper and strformat are parsed only when present; strformat is the id that
                // recuperarExpresiones keys by type.
                if (celda.getStrCarPer()!=null){
                    int strcarper = Integer.parseInt(celda.getStrCarPer());
                    valCelda.setStrcarper(strcarper);
                }
                if (celda.getStrFormat()!=null){
                    int strformat = Integer.parseInt(celda.getStrFormat());
                    valCelda.setStrformat(strformat);
                }
				// Cells are grouped into one Matriz per format and block, so format 15, block 2
				// gives key "15_2". The cell is placed at row code and column code, and a new
				// matrix is created on first use.
				Matriz matrix = (Matriz) aplicaFormatos.get(codigoFormato+"_"+codigoUnca);
				if (matrix == null) {
					matrix = new Matriz();
				}

				matrix.setCell(codigoRen, codigoColumna, valCelda);
                aplicaFormatos.put(codigoFormato+"_"+codigoUnca, matrix);

			}
		}

		// Only the currency codes are kept, in the order the facade returns them.
		ArrayList listMonedas = aplAux.recuperarTodasMonedas();
		ArrayList monedas = new ArrayList(); 

		for (int l = 0; l < listMonedas.size(); l++) {
			Moneda mon = (Moneda) listMonedas.get(l);
			monedas.add(mon.getStrcodmon());
		}
		contexto.setStrcodmon(monedas);
        
		} finally {
		aplAux.getManager().cerrarComandos();
		aplFormato.getManager().cerrarComandos();
		formatoF.getManager().cerrarComandos();
		}

        
		// The results reach the context only after the whole loop succeeds. An earlier exception
		// still leaves area, company name and possibly cotifo already changed. Lists and
		// expressions are loaded afterwards through new DBManagers on the same connection.
		contexto.setReg2Enviar(mapa);
		contexto.setColumnasObligatorias(columnasObligatorias);
        contexto.setFormatosJerarquicos(formatosJerarquicos);
		contexto.setAplicaFormatos(aplicaFormatos);
		contexto.setListas(recuperarTodosStdParam(contexto));
		contexto.setExpresiones(recuperarExpresiones(contexto));

		return 1;
	}

	@Override
	public String getDescripcionComponente() {
		return "Este componente esta dise\u00f1ado para Cargar en un HashMap\n"
				+ "pares de informaci\u00f3n extraida de la base de datos, de la tabla Str_Grl_Formatos";
	}

	@Override
	public String getNombreComponente() {
		return "Componente 3: Cargar informaci\u00f3n B\u00e1sica";
	}

	/**
	 * A shallow copy is enough because the class declares no fields.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

    /**
     * Like recuperarTodosBloqueFormulario, but it keeps only blocks whose code appears in
     * STR_REL_UCAPTURAREA for this format with a period containing the cut date. Rows there with
     * null bounds never match BETWEEN. It also reads columns 8 to 11 as text into the four extra
     * block fields.
     */
    private ArrayList<StrBloque> recuperarBloquesFormulario(Contexto contexto,
            String strCodFor, String fechaCorte) throws STORMAdminException {
       ArrayList<StrBloque> ret = new ArrayList<StrBloque>();
        try {

			DBManager manager = new DBManager();
			manager.setConexion(contexto.getConnection());
			// Solo los bloques asociados a un area vigente en la fecha de corte
			FreeResult data = manager
					.consultar("SELECT * FROM str_grl_ucaptura "
							+ " WHERE strcodfor = " + strCodFor
							+ " AND strcounca IN ( "
                            + "\tselect distinct(strcounca) "
    						+ "\tfrom STR_REL_UCAPTURAREA "
    						+ "\tWHERE strcodfor = "+strCodFor
    						+ "\tAND '"+fechaCorte+"' BETWEEN strfecini AND strfecfin "                        
                            + " ) "
							+ " AND (strfecini IS NULL OR '"+fechaCorte+"' >= strfecini) "
							+ " AND (strfecfin IS NULL OR '"+fechaCorte+"' <= strfecfin) "                            
							+ " ORDER BY strcounca");
			ArrayList queryData = (ArrayList) data.getDatosFila();
			ListIterator iter = queryData.listIterator();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			while (iter.hasNext()) {
				ArrayList singleRow = (ArrayList) iter.next();
				StrBloque bloqueActual = new StrBloque();
				bloqueActual.setStrcodfor(Integer.parseInt(singleRow.get(0)
						.toString()));
				bloqueActual.setStrcounca(Integer.parseInt(singleRow.get(1)
						.toString()));
				bloqueActual.setStrnomunca((String) singleRow.get(2).toString());
				if (singleRow.get(4) != null)
					bloqueActual
							.setStrtipunca(singleRow.get(4).toString().equals("V"));
				if (singleRow.get(5) != null)
					bloqueActual.setStrcouncaref(Integer.parseInt(singleRow.get(
							5).toString()));
                // Date columns are parsed as in recuperarTodosBloqueFormulario; an unparsable or
                // null value becomes a null Timestamp.
                String fi =(String)singleRow.get(6);
                String ff =(String)singleRow.get(7);
                Timestamp fechaIni = null;
                Timestamp fechaFin = null;
                if (fi!=null)
                    try{
                        fechaIni = new Timestamp(format.parse(fi).getTime());
                    }catch(Exception e){};
                if (ff!=null)
                    try{
                        fechaFin = new Timestamp(format.parse(ff).getTime());
                    }catch(Exception e){};
				bloqueActual.setStrfecini(fechaIni);
				bloqueActual.setStrfecfin(fechaFin);

                bloqueActual.setStrTipoCuenta((String)singleRow.get(8));
                bloqueActual.setStrTipoDestinacion((String)singleRow.get(9));
                bloqueActual.setStrDiligenciable((String)singleRow.get(10));
				bloqueActual.setStrCodigo((String)singleRow.get(11));
                
				ret.add(bloqueActual);
			}

			return ret;
		} catch (SQLException exc) {
			throw new STORMAdminException("Error general en la DB : "
					+ exc.getMessage());
		}
    }

    /**
     * Creates a FormatoJerarquico named by the format code and hands it the blocks; the hierarchy
     * itself is built inside definirBloques.
     */
    private FormatoJerarquico definirJerarquiaBloquesPorFormato(Str_Grl_Formatos_VO formato, ArrayList bloques) {
        FormatoJerarquico ret = new FormatoJerarquico(String.valueOf(formato.getStrCodFor()));
        ret.definirBloques(bloques);
        return ret;
    }
}
