/*
 * Builds a parameterized SQL SELECT over a format table joined to the transaction control table,
 * for use by formula search. Callers set the submission key with cargarLlaveEnvio, then the
 * format/block key with cargarLlaveFtoBloque, which loads the column mapping and builds the base
 * query. They then add one or more comparisons with agregarComparacion and call
 * construirQueryCompleto. Each comparison adds SQL text to comparaciones and its values to the
 * inherited parametros list in matching order, so the "?" placeholders line up with the
 * parameters. borrarComparaciones resets only the comparison state, so the same keys can be
 * reused.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.conexiondb.Str_Grl_Formatos_VO;
import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.storm.admin.entidades.Celda;
import com.bellavel.storm.mapping.ColMapping;
import com.bellavel.storm.mapping.Mapping;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteInsertaRegistrosManager;
import com.bellavel.utils.MatrizDispersa;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;

public class QueryBuilderModelo extends QueryBuilder {

    /**
     * Holds "SELECT ... WHERE ... AND " and is rebuilt by buildBase, so it stays empty until a
     * format/block key is loaded.
     */
    protected StringBuffer baseQuery = new StringBuffer();
    /**
     * Each cargarLlaveEnvio call appends to this buffer, and nothing in this class resets it.
     */
    protected StringBuffer condEnvio = new StringBuffer();
    protected StringBuffer condFmt = new StringBuffer();
    protected StringBuffer condComp = new StringBuffer();

    protected boolean tieneLlaveEnvio = false;
    protected boolean tieneLlaveFtoBloque = false;
    protected boolean tieneComparaciones = false;
    protected boolean comparandoContraNull=false;

    /**
     * SQL fragments in insertion order; construirComparaciones joins them and parametros holds
     * their "?" values in the same order.
     */
    protected ArrayList<String> comparaciones = new ArrayList<String>();
    protected ArrayList<Comparacion> comparacionesObj = new ArrayList<Comparacion>();
    protected ArrayList<String> opBooleanos = new ArrayList<String>();
    
    protected Contexto contexto;
    protected String informe;
    protected String fecbal;
    protected String nit;
    protected String codfor;
    protected String counca;

    /**
     * Stays null until cargarLlaveFtoBloque runs; buildBase and agregarComparacion only read it
     * after tieneLlaveFtoBloque is set.
     */
    private Mapping mapeo;

    public QueryBuilderModelo(Contexto ctx) {
        super(ctx);
        this.contexto = ctx;
        // Does nothing at this point because tieneLlaveFtoBloque is still false; the real base
        // query is built later by cargarLlaveFtoBloque.
        buildBase();
    }

    private Mapping cargarMapeoFormato(String llave) throws Exception {
        // Reads "mappings/<llave>.xml" relative to the working directory using the platform
        // default charset; a missing file throws.
        String xml = FileUtils.readFileToString(new File("mappings/" + llave + ".xml"));

        return Mapping.construirMapping(xml);
    }

    @Override
    public ArrayList<Comparacion> getComparacionesObj() {
        return comparacionesObj;
    }

    @Override
    protected void buildBase() {

    	if (tieneLlaveFtoBloque) {
	        // Clearing first means that loading a new format/block key replaces the base query
	        // instead of appending a second SELECT.
	        baseQuery.setLength(0);
	        baseQuery.append("SELECT FTO.* FROM " + mapeo.getEsquema() + "." + mapeo.getTabla() + " FTO, STRADMIN.STR_CTL_CODIGO_TXS TXS ");
	        baseQuery.append("WHERE FTO.SECUENCIA = TXS.STRSECUENCIA AND ");
    	}
        
    }

    @Override
    public void cargarLlaveEnvio(String nit, String fc, String informe) {

        // Separator is empty for the first present key and "AND " after it, e.g. nit "101", fc
        // null, informe "6" gives "TXS.strnitso = 101 AND TXS.strcotiin = 6 ".
        String AND = "";

        if (null != nit) {
            setNit(nit);
            getCondEnvio().append(AND + "TXS.strnitso = " + nit + " ");
            AND = "AND ";
            tieneLlaveEnvio = true;
        }

        if (null != fc) {
            setFecbal(fc);
            getCondEnvio().append(AND + "TXS.strfecbal = '" + fc + "' ");
            AND = "AND ";

            tieneLlaveEnvio = true;
        }

        if (null != informe) {
            setInforme(informe);
            getCondEnvio().append(AND + "TXS.strcotiin = " + informe + " ");
            tieneLlaveEnvio = true;
        }
    }

    @Override
    public void cargarLlaveFtoBloque(String fto, String blk) throws Exception {
        setCodfor(fto);
        setCounca(blk);

        // Loads the mapping under the key "<fto>_<blk>", e.g. "14230_1", using the context's
        // connection.
        this.mapeo = ComponenteInsertaRegistrosManager.cargarMapeoFormato(fto + "_" + blk, this.contexto.getConnection());

        tieneLlaveFtoBloque = true;

        // Rebuilds the base query now that mapeo is available and the flag is set.
        buildBase();
    }

    @Override
    protected String recuperarSignoCeldaDinamico(String fto, String blk, String col) throws Exception {

        Celda cell = null;
        try {

          
            HashMap aplicaFormatos = contexto.getAplicaFormatos();
            Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(fto);
            formato.isStrTipFor(Integer.parseInt(blk));
            //TODO: SACAR SYSOUT
             System.out.println("FTO_BLK : " + fto + "_" + blk + "_" + col);
            
            // Looks up the sparse matrix for "<fto>_<blk>" and reads the cell at row 10 of the
            // given column; a null cell yields a null sign.
            MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(fto + "_" + blk);
            int columna = Integer.parseInt(col);
            int fila = 10;
            ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila, columna);
            return valCelda == null ? null : valCelda.getStrSigno();
        } catch (Exception ex) {
            String ubicacion = ex.getMessage() + "_" + contexto.getFc().getFormato() + "_" + contexto.getFc().getBloque()
                    + "_" + contexto.getFilaFormula() + "_" + 0 + "_" + contexto.getFc().getStrcotifo()
                    + "_" + contexto.getFc().getStrcodefo() + "_" + contexto.getFc().getDedefo();
            String celda = fto + "_" + blk + "_" + col + "_" + 10;

            contexto.debug("CIE00001", new Object[]{"[QUERY BUILDER] : " + ex.getMessage() + " (" + celda + ") -- " + ubicacion});
            
            // Every failure, including a missing matrix or format entry, is logged with the
            // formula location and rethrown wrapped.
            throw new Exception(ex);
        }

    }

    private int recuperarCodigoLista(String fto, String blk, String col, Contexto contexto) {

        HashMap aplicaFormatos = contexto.getAplicaFormatos();
        Str_Grl_Formatos_VO formato = (Str_Grl_Formatos_VO) contexto.getReg2Enviar().get(fto);
        formato.isStrTipFor(Integer.parseInt(blk));
      //TODO: SACAR SYSOUT
         System.out.println("FTO_BLK : " + fto + "_" + blk + "_" + col);
        MatrizDispersa aplMatrix = (MatrizDispersa) aplicaFormatos.get(fto + "_" + blk);

        int columna = Integer.parseInt(col);
        int fila = 10;

        ValidaCeldaVO valCelda = (ValidaCeldaVO) aplMatrix.getCell(fila, columna);
        // Has no null check. It is reached only after recuperarSignoCeldaDinamico found a non-null
        // cell at the same row and column.
        return valCelda.getCodList();
    }

    @Override
    public boolean agregarComparacion(String col, String valor, String operacion, String opBooleano) throws Exception {

        // Without a loaded mapping, no column can be resolved, so the comparison is rejected
        // instead of throwing.
        if (!tieneLlaveFtoBloque) {
            return false;
        }

        if (opBooleano == null) {
            opBooleano = "";
        }

        if (opBooleano.equals("Y")) {
            opBooleano = "AND";
        }


        //cambio para =
        if (operacion.equals("==")){
        	operacion = "=";
        }
       

        // Converts the column number into the table column name through the mapping; an unmapped
        // column throws here.
        String nomCol = ((ColMapping) mapeo.getColMap().get(Integer.parseInt(col))).getTblCol();

        /**
         * Verifica si la columna es de tipo codigo o valor.
         */
        String valCol = valor;
        String signo = recuperarSignoCeldaDinamico(getCodfor(), getCounca(), col);
        // A column with no validation cell yields false, and nothing is added to the lists.
        if (signo == null) {
            return false;
        }
        // "P" adds two conditions but only one parameter: the list code is inlined, e.g.
        // "FTO.STRCODLIS_X=7 " and "FTO.STRCODPAR_X=? ".
        if (signo.equals("P")) {
            int codlis = recuperarCodigoLista(getCodfor(), getCounca(), col, this.contexto);
            comparaciones.add("FTO.STRCODLIS_" + nomCol + operacion + codlis + " ");
            comparaciones.add("FTO.STRCODPAR_" + nomCol + operacion + "? ");
            parametros.add(valCol);
        } else if (signo.equals("F")) {
        	// For "F" columns, slashes in the value become hyphens, so "2012/12/31" is bound as
        	// "2012-12-31".
        	String newValCol = valCol.replaceAll("\\/", "\\-");
            comparaciones.add("FTO." + nomCol + operacion + "? ");
            parametros.add(newValCol);
        } else {
            comparaciones.add("FTO." + nomCol + operacion + "? ");
            parametros.add(valCol);
        }


        Comparacion comp = new Comparacion();
        comp.setColumna(col);
        comp.setOperacion(operacion);
        comp.setValorComp(valor);
        comp.setColDato(valCol);

        this.getComparacionesObj().add(comp);

        // The boolean operator is stored per comparison, but construirComparaciones always joins
        // with " AND ".
        opBooleanos.add(opBooleano);
        tieneComparaciones = true;

        return true;
    }

    @Override
    protected void construirComparaciones() {
        int i = 0;
        // Reset so repeated construirQueryCompleto calls do not duplicate the conditions.
        condComp.setLength(0);

        for (String cmp : comparaciones){

        	if (i != 0) {

        		condComp.append(" AND ");
        	}

        	i++;
        	condComp.append(cmp);
        }


    }

    @Override
    public void borrarComparaciones() {
        comparaciones.clear();
        comparacionesObj.clear();
        opBooleanos.clear();
        parametros.clear();
        tieneComparaciones = false;
    }

    @Override
    public String construirQueryCompleto() {

        // The result is base + submission conditions + "AND " + condFmt + comparisons. It is null
        // when no format/block key or no comparison exists.
        StringBuffer mainQuery = new StringBuffer();

        mainQuery.append(baseQuery);

        if (tieneLlaveEnvio) {
            mainQuery.append(this.getCondEnvio());
            // The trailing "AND " is only valid because a format key and at least one comparison
            // are required further down, or null is returned.
            mainQuery.append("AND ");
        }

        if (tieneLlaveFtoBloque) {
            mainQuery.append(this.getCondFmt());
        } else {
            return null;
        }

        if (tieneComparaciones) {
            construirComparaciones();
            mainQuery.append(condComp);

            return mainQuery.toString();
        }

        return null;
    }

	@Override
	public StringBuffer getCondEnvio() {
		return condEnvio;
	}

	@Override
	public StringBuffer getCondFmt() {
		return this.condFmt;
	}

	/**
	 * @return the informe
	 */
	@Override
	public String getInforme() {
		return this.informe;
	}

	/**
	 * @param informe the informe to set
	 */
	@Override
	public void setInforme(String informe) {
		this.informe = informe;
	}

	/**
	 * @return the fecbal
	 */
	@Override
	public String getFecbal() {
		return this.fecbal;
	}

	/**
	 * @param fecbal the fecbal to set
	 */
	@Override
	public void setFecbal(String fecbal) {
		this.fecbal = fecbal;
	}

	/**
	 * @return the nit
	 */
	@Override
	public String getNit() {
		return this.nit;
	}

	/**
	 * @param nit the nit to set
	 */
	@Override
	public void setNit(String nit) {
		this.nit = nit;
	}

	/**
	 * @return the codfor
	 */
	@Override
	public String getCodfor() {
		return this.codfor;
	}

	/**
	 * @param codfor the codfor to set
	 */
	@Override
	public void setCodfor(String codfor) {
		this.codfor = codfor;
	}

	/**
	 * @return the counca
	 */
	@Override
	public String getCounca() {
		return this.counca;
	}

	/**
	 * @param counca the counca to set
	 */
	@Override
	public void setCounca(String counca) {
		this.counca = counca;
	}

	@Override
	public boolean isComparandoContraNull() {
		return comparandoContraNull;
	}

	@Override
	public void setComparandoContraNull(boolean comparandoContraNull) {
		this.comparandoContraNull = comparandoContraNull;
	}
	

	 public static void main(String args[]) throws Exception{
           // Shows the expected call order: submission key, format/block key, comparisons, then
           // the full query.
           QueryBuilderModelo builder = new QueryBuilderModelo(null);

           builder.cargarLlaveEnvio("101", "2012-12-31", "6");
           builder.cargarLlaveFtoBloque("14230", "1");
           builder.agregarComparacion("4", "101", "=", "AND");
           builder.agregarComparacion("16", "1", ">=", "AND");

           System.out.println(builder.construirQueryCompleto().trim());
       } 
}
