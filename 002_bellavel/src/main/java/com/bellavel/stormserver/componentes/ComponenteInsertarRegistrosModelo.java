/*
 * Copies the cells received for a report into a separate data model described by a per-report XML
 * configuration, with one destination table per format. ejecutarComponente runs generarRegistros
 * on the context's custom connection and commits. generarRegistros loads the Informe, records the
 * submission in STR_GRL_RECIBIDOS, then builds one INSERT per format and fills it with the rows
 * from procesarFormato. The instance field genKeys maps "formatCode_keyValues" to primary keys, so
 * child formats can resolve their parents' keys. procesarFormato adds an entry for each row it
 * builds; when a format references another report, procesarFormatoEnBD first loads that report's
 * existing keys from its table. A parent format in the same report must therefore be configured
 * before its children.
 */
package com.bellavel.stormserver.componentes;

import com.bellavel.storm.db.DBManager;
import com.bellavel.storm.db.FreeResult;
import com.bellavel.stormserver.component.base.Componente;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.modelo.ModelManager;
import com.bellavel.stormserver.componentes.modelo.beans.Formato;
import com.bellavel.stormserver.componentes.modelo.beans.FormatoVariable;
import com.bellavel.stormserver.componentes.modelo.beans.Informe;
import com.bellavel.stormserver.componentes.modelo.beans.LlaveForanea;
import com.bellavel.stormserver.componentes.modelo.beans.RelacionColumna;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class ComponenteInsertarRegistrosModelo implements Componente, Cloneable{
	/**
	 * Keys are the format code followed by the key-column values, joined with "_" (format 5 with
	 * key values A and 7 gives "5_A_7"). Values are primary keys generated here or read back from
	 * the database. Entries persist for the life of the instance, and clones share the same map
	 * because clone is shallow.
	 */
	HashMap<String, Long> genKeys = new HashMap<String, Long>();
	
    /**
     * The configuration path comes only from the report code; report 12 reads
     * C:/XMLMacro/formato12.xml.
     */
    private Informe getConfigInforme(String cotiin){
        Informe informe=ModelManager.cargarConfigModelo("C:/XMLMacro/formato" + cotiin + ".xml");
        return informe;
    }

    /**
     * Drops every character that is not a letter, digit or underscore, so "my-schema." becomes
     * "myschema". It is applied to the schema name in insertarRecibido.
     */
    private String sanitizeSQL(String sentence){
          return sentence.replaceAll("[^\\w]", "");
    }
    
    
    /**
     * Values follow the table's column order: sequence, NIT, cut-off date as yyyy-MM-dd, then
     * reception timestamp. The first three are bound as strings.
     */
    private void insertarRecibido(Contexto ctx, String schema) throws SQLException{
           String sql="INSERT INTO "+sanitizeSQL(schema)+".STR_GRL_RECIBIDOS VALUES (?,?,?,?)";
           PreparedStatement stmt = ctx.getCustomConnection().prepareStatement(sql);
           try {
           stmt.setString(1, ""+ctx.getSecuencia());
           stmt.setString(2, ""+ctx.getNit());
           SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
           stmt.setString(3, fmt.format(ctx.getFecCort()));
           stmt.setTimestamp(4, ctx.getFecRec());
           stmt.executeUpdate();
           } finally {
           stmt.close();
           }
    }
    
	
	
	public void generarRegistros(Connection conn, Contexto contexto) throws Exception{
		Informe conf=this.getConfigInforme(contexto.getCotiIn() + "");
                this.insertarRecibido(contexto, conf.getEsquemaDestino());
		ArrayList<Formato> fmts=conf.getFmts();
		for (Formato f: fmts){
			FormatoVariable fmt=(FormatoVariable) f;
			// Column order is primary key, mapped columns, optional FK column, then ID_ENVIO_FK,
			// FILA, BLOQUE, the same order procesarFormato fills each row. With two mapped columns
			// and an FK this gives seven placeholders.
			StringBuffer sqlIns=new StringBuffer("INSERT INTO "+conf.getEsquemaDestino()+"."+fmt.getTablaDestino()+" (");
			sqlIns.append(fmt.getPkTabla()+",");
			String comma="";
			for (RelacionColumna rel: fmt.getColRel()){
				sqlIns.append(comma+rel.getColumnaDestino());
				comma=",";
			}
			
			if (fmt.getFkTabla()!=null){
				sqlIns.append(","+fmt.getFkTabla());
			}
			
			
			sqlIns.append(", ID_ENVIO_FK, FILA, BLOQUE");

			
			sqlIns.append(") VALUES (?,");
			if (fmt.getFkTabla()!=null){
				sqlIns.append("?,");
			}
			
			comma="";
			for (int i=0;i<fmt.getColRel().size();i++){
				sqlIns.append(comma+"?");
				comma=",";
			}
			sqlIns.append(", ?, ?, ?)");
			
			System.out.println(sqlIns);
			
			PreparedStatement stmt=conn.prepareStatement(sqlIns.toString());
			try {
			ArrayList<ArrayList<String>> rows=this.procesarFormato(fmt, contexto);
			for (ArrayList<String> row: rows){
				System.out.println(row);
				int i=1;
				for (String col:row){
					// Every value is bound as a string by position; a mapped column missing from
					// the received row is bound as null.
					stmt.setString(i++, col);
				}
				stmt.executeUpdate();
			}
			} finally {
			stmt.close();
			}
		}
		
	}
	
	ArrayList<Integer> columnasBD=new ArrayList<Integer>();
	/**
	 * Selects the mapped destination columns followed by the primary key, so each returned row
	 * ends with its key.
	 */
	private ArrayList<ArrayList> cargarFilasFormatoBD(Formato f, Contexto contexto, String schema) throws Exception{
		FormatoVariable fmt=(FormatoVariable) f;
		DBManager manager=new DBManager();
		manager.setConexion(contexto.getCustomConnection());
		StringBuffer sql=new StringBuffer();
		sql.append("SELECT ");
		String comma="";
		for (RelacionColumna col: fmt.getColRel()){
			sql.append(comma+col.getColumnaDestino());
			comma=",";
			columnasBD.add(col.getColumna());
		}
		sql.append("," + fmt.getPkTabla());
		sql.append(" FROM "+schema+"."+fmt.getTablaDestino());
		FreeResult result=manager.consultar(sql.toString());
		ArrayList<ArrayList> rows=result.getDatosFila();
		return rows;
	}
	
	/**
	 * Rebuilds genKeys entries from rows already stored in the referenced report's table. The
	 * values of key-flagged relations are matched to result columns by position. Format code 3
	 * with key values "A" and "9" and primary key 42 stores "3_A_9" → 42. A format with no key
	 * relations makes substring(1) throw.
	 */
	private void procesarFormatoEnBD(Formato f, Contexto contexto, String schema) throws Exception{
		FormatoVariable fmt=(FormatoVariable) f;
		ArrayList<ArrayList> rowsBD=this.cargarFilasFormatoBD(f, contexto, schema);
		ArrayList<ArrayList<String>> rows=new ArrayList<ArrayList<String>>();
		for (ArrayList<String> rowBD: rowsBD){
			ArrayList<String> row=new ArrayList<String>();
			int i=0;
			String genKey=fmt.getCodigo()+"";
			String currKey="";
			for (int j=0; j<rowBD.size()-1; j++){
				String colBD=rowBD.get(j);
				RelacionColumna rel=(RelacionColumna) fmt.getColRel().get(i++);
				if (rel.isLlave()){
					currKey+="_"+colBD;
				}
			}
			currKey=currKey.substring(1);
			genKey+="_"+currKey;
			// La ultima columna de la fila es la llave primaria
			genKeys.put(genKey, Long.parseLong(rowBD.get(rowBD.size()-1)));
			
		}
	}
	
	private ArrayList<ArrayList<String>> procesarFormato(Formato f, Contexto contexto) throws Exception{
		FormatoVariable fmt=(FormatoVariable) f;
		// Parent keys from another report are loaded only for the format whose code equals
		// formatoRef.
		if (fmt.getInformeRef()!=null){
			Informe infRef=getConfigInforme(fmt.getInformeRef());
			for (Formato formato: infRef.getFmts()){
				FormatoVariable var=(FormatoVariable) formato;
				if (var.getCodigo()==Integer.parseInt(fmt.getFormatoRef())){
					this.procesarFormatoEnBD(formato, contexto, infRef.getEsquemaDestino());
					break;
				}
			}
		}
		
		System.out.println("[HASHMAP] "+genKeys);
		ArrayList<ArrayList<String>> rows=new ArrayList<ArrayList<String>>();
		String llave="";
		Collection regRecibi=contexto.getReg4Recibi().keySet();
		Iterator iterRecibi=regRecibi.iterator();
                Tipo4 celda=null;
                ArrayList<String> row2=new ArrayList<String>();
		while(iterRecibi.hasNext()){
			llave=(String)iterRecibi.next();
			// Matrix keys have the form "formatCode_block"; only this format's blocks are used.
			if (!llave.startsWith(fmt.getCodigo()+"_"))
				continue;
			MatrizDispersa matriz=(MatrizDispersa)contexto.getReg4Recibi().get(llave);
			for (Iterator itFilas=matriz.getRowsKeys();itFilas.hasNext();){
				ArrayList<String> row=new ArrayList<String>();
				int fila = ((Integer)itFilas.next()).intValue();
				ArrayList<Integer> columnas=matriz.getOrderColumnsKeys(fila);
				System.out.println(fmt.getCodigo()+" [COLUMNAS] "+columnas);
				// La hora actual sirve como llave primaria; la pausa evita valores repetidos
				long secuencia=System.currentTimeMillis();
				Thread.sleep(100);
				row.add(secuencia+"");
				String genKey=fmt.getCodigo()+"";
				String currKey="";
				String fKey="";
				String fRef="";
				// Each relation finds its configured column among the row's columns; when the
				// column is absent, null keeps the positions aligned with the INSERT.
				for (RelacionColumna rel: fmt.getColRel()){
					int indCol=rel.getColumna();
					int index=-1;
					for (int i=0;i<columnas.size(); i++){
						int value=columnas.get(i);
						if (value==indCol){
							index=i;
						}
					}
					if (index==-1){
						row.add(null);
						continue;
					}
					int columna=((Integer)columnas.get(index)).intValue();
					celda=(Tipo4)matriz.getCell(fila, columna);
					if (rel.isLlave()){
						currKey+="_"+celda.getValor_rep();
					}
					
					// fRef is set whenever the format has any foreign keys. FK values are taken
					// from the columns the LlaveForanea entries name, in relation order, and
					// joined with "_" to match the parent's genKeys entry.
					for (LlaveForanea lf: fmt.getForaneas()){
						fRef=fmt.getFormatoRef()+"";
						if (lf.getColumna()==indCol){
							fKey+="_"+celda.getValor_rep();
						}
					}
					
					String valor=celda.getValor_rep();
					// For 'F' cells each '/' becomes '-'.
					if (celda.getSigno().equals("F")){
						valor=valor.replaceAll("\\/", "-");
					}
					row.add(valor);
				}
				// At least one key column must be present in the row; otherwise substring(1) on an
				// empty string throws.
				currKey=currKey.substring(1);
				if (!fKey.equals("")){
					fKey=fKey.substring(1);
				}
				genKey+="_"+currKey;
				// Registered immediately, so later formats in this run can resolve this row's key.
				genKeys.put(genKey, secuencia);
				
				if (fmt.getFkTabla()!=null){
					System.out.println("BUSCANDO LLAVE -> "+fRef+"_"+fKey);
					// A missing parent entry returns null, and unboxing it throws a
					// NullPointerException that ends the whole run.
					long seq=genKeys.get(fRef+"_"+fKey);
					row.add(seq+"");
				}
                                // The block is the second segment of the matrix key, so "702_3"
                                // gives "3".
                                String bloque=llave.split("\\_")[1];
				row.add(contexto.getSecuencia()+"");
                                row.add(fila+"");
                                row.add(bloque+"");

				rows.add(row);
			}
		}
		return rows;
	}
    
    
    /**
     * The commit happens only after every format has been inserted. On an exception nothing is
     * rolled back here; the error is added to the context under C7E00001 instead of being thrown,
     * and 0 is returned either way.
     */
    @Override
    public int ejecutarComponente(Contexto contexto) throws Exception{
        try {
            this.generarRegistros(contexto.getCustomConnection() , contexto);
            contexto.getCustomConnection().commit();
        } catch (Exception exc) {
            exc.printStackTrace();
            contexto.agregarError("C7E00001", new String[] { exc.getMessage() });
        }
        return 0;
    }

	@Override
	public String getNombreComponente() {
		return "Insertar en Modelo";
	}

	@Override
	public String getDescripcionComponente() {
		return "Inserta en un modelo de datos especifico la informacion reportada";
	}
    
    /**
     * The copy is shallow, so clones share genKeys and columnasBD with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}
