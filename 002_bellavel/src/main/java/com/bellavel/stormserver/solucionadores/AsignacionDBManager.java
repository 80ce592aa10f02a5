/*
 * Writes a value computed by a formula into stored report data through the shared Contexto,
 * choosing among three paths in solucionar. If the first parameter is a VR, solucionarVRAsignaBD
 * converts the value and hands it to TransaccionFtoComp with the cut-off date, NIT and report id
 * taken from the context. If the function type is BAUC, llamarSolucion first queries the
 * destination row and uses that row's identifiers instead. Otherwise the value is validated, the
 * key row is found with BusquedaRegistroBD, and actualizaBD runs an UPDATE or INSERT on the
 * context connection.
 */
package com.bellavel.stormserver.solucionadores;

import com.bellavel.storm.admin.db.DBManager;
import com.bellavel.storm.admin.db.FreeResult;
import com.bellavel.storm.admin.transfer.GenericQuery;
import com.bellavel.storm.admin.transfer.QueryIterator;
import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.storm.parser.funciones.VR;
import com.bellavel.storm.parser.stormlang.arbol.NodoSolver;
import com.bellavel.storm.retrans.TransaccionFtoComp;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.stormserver.solucionadores.utils.BusquedaRegistroBD;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Only the Contexto is kept as state. Each call builds its own BusquedaRegistroBD and
 * TransaccionFtoComp, so nothing carries over from one assignment to the next.
 */
public class AsignacionDBManager implements NodoSolver {

	private Contexto contexto;

	public AsignacionDBManager(Contexto contexto) {
		super();
		this.contexto = contexto;
	}

	@SuppressWarnings("unchecked")
	public void llamarSolucion(Funcion bauObject, Object dato)
			throws STORMParserException {
		// Parameters are read by position: 0 is the origin IFBR, 1 the destination IFB and 2 the
		// destination column C. These casts run before the try, so a wrong type or a short list
		// escapes unwrapped.
		FuncionGenerica fg = (FuncionGenerica) bauObject;
		
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto );
		IFBR locOrigen = (IFBR) fg.getListaParams().get(0);
		IFB locDestino = (IFB) fg.getListaParams().get(1);
		
		C colEdit = (C) fg.getListaParams().get(2);
		
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg, "BUSQUEDA UNICO VALOR EN BD", true);
		
		ArrayList<String> filasFecha = null;
		try {
			Connection conn = contexto.getConnection();

			// The consolidated query is read only for its first row, which must supply the report
			// id, NIT, cut-off date and row code used below.
			String query = busquedaRegistroBD.generarQueryBusquedaConsolidado(datos, "BUSQUEDA UNICO VALOR EN BD", true);
			System.out.println("QUERY GENERADO : "+query);
			// The manager is given the context's connection, so this lookup runs on the same
			// connection as the rest of the assignment.
			DBManager manager = new DBManager(null);
			manager.setConexion(conn);
			FreeResult f = manager.consultar(query);
			GenericQuery gen = new GenericQuery(f);
			QueryIterator iter = gen.iterator();
			String informe = null,nit=null,fc=null,codren=null;
			if(iter.goNext()){
			    informe = iter.getColumnData("STRCOTIIN");
			    nit = iter.getColumnData("STRNITSO");
			    // Every literal ".0" in the text is removed, such as the fractional-seconds suffix
			    // in a timestamp's string form.
			    fc = iter.getColumnData("STRFECBAL").replaceAll("\\.0", "");
			    codren = iter.getColumnData("STRCODREN");
			    
			    SimpleDateFormat formato1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			    SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");

			    SimpleDateFormat formato3 = new SimpleDateFormat("yyyy/MM/dd");
			    
			    // valRep stays "0" unless the value is a Number. A Date goes out only as text in
			    // yyyy/MM/dd form.
			    String solucion="",valRep = "0";
			    Object objSol = dato;
			    if (objSol instanceof Date) {			    	
			    	
			    	solucion = formato3.format((Date)objSol);
			    	
			    } else if (objSol instanceof Number) {
			    	// The number is passed through its own toString into BigDecimal. For example,
			    	// Integer 7 gives "7" for both solucion and valRep.
			    	solucion = new BigDecimal(dato.toString()).toString();
			    		valRep = solucion;
			    	
			    


			    } else {

			    	solucion = dato.toString();


			    }
		    // The format and block come from the destination IFB and the column from the C
		    // parameter. The row is the code read from the database, not a parameter.
		    VR vr = new VR();
		    vr.setFormulario(""+locDestino.getFormato());
		    vr.setBloque(""+locDestino.getBloque());
		    vr.setColumna(""+colEdit.getColumna());
		    vr.setRenglon(codren);
		    
		    TransaccionFtoComp comp = new TransaccionFtoComp(contexto);
		    // The date, NIT and report id passed here come from the queried row, whereas
		    // solucionarVRAsignaBD takes them from the context.
		    comp.actualizarCeldasTransaccionFtoTxs(vr, valRep, solucion, fc, nit, informe);
			    
			}else{
				
				// When no row matches, nothing is written and no error is added to the context.
				System.out.println("No encontro datos ...");
				return ;
			}
		} catch (Exception e) {
			// Any failure inside the try, including a null STRFECBAL column, is rethrown with only
			// its message.
			throw new STORMParserException(e.getMessage(), "");
		}
		

	}

	/**
	 * Called by solucionar when the first parameter is a VR, which already names the target cell.
	 * It uses the same Date, Number and text conversion as llamarSolucion.
	 */
	public void solucionarVRAsignaBD(Funcion f, Object dato)
			throws STORMParserException {
		try {
			VR vr = null;
			FuncionGenerica funG = (FuncionGenerica) f;

			if (funG.getNomVar() != null && funG.getNomVar().equalsIgnoreCase("comodin")) {
				return;
			}

			ArrayList lp = funG.getListaParams();
			vr = (VR) lp.get(0);
			TransaccionFtoComp comp = new TransaccionFtoComp(contexto);
			
		    SimpleDateFormat formato1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		    SimpleDateFormat formato2 = new SimpleDateFormat("yyyy-MM-dd");

		    SimpleDateFormat formato3 = new SimpleDateFormat("yyyy/MM/dd");
		    
		    String solucion="",valRep = "0";
		    Object objSol = dato;
		    if (objSol instanceof Date) {			    	
		    	
		    	solucion = formato3.format((Date)objSol);
		    	
		    } else if (objSol instanceof Number) {
		    	solucion = new BigDecimal(dato.toString()).toString();
		    		valRep = solucion;					    	
		    } else {
		    	solucion = dato.toString();
		    }
			
			// The context cut-off date is formatted as a full yyyy-MM-dd HH:mm:ss timestamp before
			// being passed on.
			comp.actualizarCeldasTransaccionFtoTxs(vr, valRep, solucion, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(contexto.getFecCort()), contexto.getNit(), "" + contexto.getCotiIn());

		} catch (Exception ex) {
			throw new STORMParserException(ex.getMessage(), "");
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void solucionar(Funcion f, Object valorAsignar)
			throws STORMParserException {
		VR vr = null;
		// Order matters: a COMODIN variable is skipped first, then a VR first parameter takes
		// priority over the BAUC type test.
		FuncionGenerica funG = (FuncionGenerica) f;		
		ArrayList lp = funG.getListaParams();	
		if (funG.getNomVar() != null && funG.getNomVar().equalsIgnoreCase("COMODIN")) {
		
			return;
		}	
		if (lp.get(0) instanceof VR) {
			solucionarVRAsignaBD(f, valorAsignar);
		}else
		if(funG.getTipo().equals("BAUC")){
			llamarSolucion(f, valorAsignar);
		}else{
			
		// Only the direct database path rejects null. The two delegated paths call toString on the
		// value without this check.
		if (valorAsignar == null) {
			contexto.agregarError("C6E00034", new Object[] {});
			return;
		}

		// Only Double is screened for infinity and NaN. A Float or other Number goes through
		// unchecked.
		if (valorAsignar instanceof Double) {
			Double d = (Double) valorAsignar;
			if (d.isInfinite()) {
				contexto.agregarError("C6E00035", new Object[] {});
				return;
			}
			if (d.isNaN()) {
				contexto.agregarError("C6E00036", new Object[] {});
				return;
			}
		}

		
		FuncionGenerica fg = (FuncionGenerica) f;
		if (valorAsignar instanceof Double) {
			Double dat = (Double) valorAsignar;
			if (dat.isInfinite()) {
				contexto
						.agregarError("C6E00034", new Object[] {
								contexto.getFc().getDedefo(), "0",
								"0",
								"0",
								"0",
								"" + contexto.getFc().getStrcodefo(),
								"" + contexto.getCotifo() });
				return;
			}
			if (dat.isNaN()) {
				contexto
						.agregarError("C6E00035", new Object[] {
								contexto.getFc().getDedefo(), "0",
								"0",
								"0",
								"0",
								"" + contexto.getFc().getStrcodefo(),
								"" + contexto.getCotifo() });
				return;
			}
		}
		BusquedaRegistroBD busquedaRegistroBD = new BusquedaRegistroBD(contexto );

		// Here parameter 0 must be an IFBR. It is used only to fill the error messages below.
		IFBR objIFBR = (IFBR) fg.getListaParams().get(0);
		
		// actualizaBD later reads datos[3] as the destination IFB and datos[4] as the Integer
		// destination column.
		Object[] datos = busquedaRegistroBD.obtenerLlaveBusqueda(fg, "Actualiza BD", true);

		ArrayList filasFecha = null;
		String[] filaFecha = null;

		Connection conn = contexto.getConnection();
		// The search yields String[] rows, and only the first one is used. Its elements 0 and 1
		// become key values, and elements 2 and 3 decide between update and insert.
		filasFecha = busquedaRegistroBD.buscaRegistroBD(busquedaRegistroBD.generarQueryBusqueda(datos, "Actualiza BD", true), "Actualiza BD", conn);
		if (filasFecha != null && filasFecha.size() > 0) {
			// ASIGNACION PIDE UNA COLUMNA CON FECHA !!!!!
			filaFecha = (String[]) filasFecha.get(0);
			
			// Element 1 is later parsed as a long row number, so both key elements must be present
			// before writing.
			if (filaFecha ==null || filaFecha[0]==null || filaFecha[1]==null){
				throw new STORMParserException("C6E00015"
						+ " = NO SE ENCONTRO LLAVE EN EL FORMULARIO, ASIGNACION A BD :(BLOQUE {0} FORMATO {1} FILA{2})", "C6E00015",
						new Object[] { contexto.getFc().getDedefo(),
								"" + objIFBR.getFormato(),
								"" + objIFBR.getBloque(),
								"" + objIFBR.getRenglon(), "0",
								"" + contexto.getFc().getStrcodefo(),
								"" + contexto.getCotifo() } );
				
			}

			// Both statement texts are generated in advance. actualizaBD picks the one to run.
			actualizaBD(valorAsignar, busquedaRegistroBD.generarQueryActualiza(), busquedaRegistroBD.generarQueryInsert(), datos,
					filaFecha, conn);
		} else {
			// With no prior row for the key, the assignment fails instead of inserting, so
			// actualizaBD inserts only when a key row exists without elements 2 and 3.
			throw new STORMParserException("C6E00015 = NO SE ENCONTRO LA LLAVE EN LA INFORMACION ANTERIOR, ASIGNACION A BD :(BLOQUE {0} FORMATO {1} FILA{2})",
					"C6E00015", new Object[] { contexto.getFc().getDedefo(),
							"" + objIFBR.getFormato(),
							"" + objIFBR.getBloque(),
							"" + objIFBR.getRenglon(), "0",
							"" + contexto.getFc().getStrcodefo(),
							"" + contexto.getCotifo() } );

			
		}

	}
	}

	/**
	 * Binds the value and key into one prepared statement and executes it on the given connection.
	 * It returns true after a successful execute and throws on SQLException.
	 */
	private boolean actualizaBD(final Object valorAsignado,
			final String argQueryActualiza, final String argQueryInsertar,
			final Object[] datos, final String[] argFilaFecha,
			final Connection conn) throws STORMParserException {

		boolean correcto = true;
		double valRep = 0;
		String texRep = null;
		
		
		// datos must hold the IFB at index 3 and the Integer column at index 4, as built by
		// obtenerLlaveBusqueda.
		IFB objIFB = (IFB) datos[3];
		Integer colDestino = (Integer) datos[4];

		// Any Number gives a numeric value. Other values are stored as 0 with their text in
		// texRep.
		if (valorAsignado instanceof Number)
			valRep = ((Number) valorAsignado).doubleValue();
		
		
		// Every value keeps its text, numbers included. For example, Integer 5 stores 5.0 and "5",
		// while "abc" stores 0.0 and "abc". The value is non-null here because solucionar rejects
		// null first.
		texRep = valorAsignado.toString();
		

		// Si la fila encontrada ya tiene datos en las posiciones 2 y 3 se
		// actualiza el registro; en otro caso se inserta.

		try {

			// The bind positions below must match the placeholder order in the generated UPDATE:
			// value, text, reception date, then the seven key columns.
			if (argFilaFecha[2] != null && argFilaFecha[3] != null) {
				// VR_REP, TEXTO_REP, FEC_REC

				PreparedStatement pstmtActualiza = conn.prepareStatement(argQueryActualiza);
				try {

				pstmtActualiza.setDouble(1, valRep);
				pstmtActualiza.setString(2, texRep);
				pstmtActualiza.setString(3,contexto.getFecRec().toString());

				pstmtActualiza.setInt(4,objIFB.getInforme());
				pstmtActualiza.setString(5,argFilaFecha[0]);
				pstmtActualiza.setString(6,contexto.getNit());
				pstmtActualiza.setLong(7,objIFB.getFormato());
				pstmtActualiza.setInt(8, colDestino);
				pstmtActualiza.setInt(9,objIFB.getBloque());
				// A non-numeric row text throws NumberFormatException, which the SQLException
				// handler does not catch.
				pstmtActualiza.setLong(10,Long.parseLong(argFilaFecha[1]));

				System.out.println("1 "+valRep);
				System.out.println("2 "+texRep);
				System.out.println("3 "+contexto.getFecRec().toString());
				
				System.out.println("4 "+objIFB.getInforme());
				System.out.println("5 "+argFilaFecha[0]);
				System.out.println("6 "+contexto.getNit());
				System.out.println("7 "+objIFB.getFormato());
				System.out.println("8 "+colDestino.intValue());
				System.out.println("9 "+objIFB.getBloque());
				System.out.println("10 "+Long.parseLong(argFilaFecha[1]));
				 
				
				// The statement is closed in the finally block even when executeUpdate throws.
				pstmtActualiza.executeUpdate();
				} finally {
				pstmtActualiza.close();
				}

			} else {

				// NO ENCONTRO NADA QUE ACTUALIZAR, IGUAL INSERTA LOS DATOS

				PreparedStatement pstmtInserta = conn.prepareStatement(argQueryInsertar);
				// The INSERT binds the key columns first, then a fixed 1, the context area, and
				// finally value, text and reception date.
				try {
				
				
				pstmtInserta.setInt(1, objIFB.getInforme());
				pstmtInserta.setString(2, argFilaFecha[0]);
				pstmtInserta.setString(3,contexto.getNit());

				pstmtInserta.setLong(4,objIFB.getFormato());
				pstmtInserta.setInt(5, colDestino);
				pstmtInserta.setInt(6, objIFB.getBloque());
				pstmtInserta.setLong(7,Long.parseLong(argFilaFecha[1]));

				pstmtInserta.setInt(8, 1);
				pstmtInserta.setInt(9, contexto.getArea());

				// VR_REP, TEXTO_REP, FEC_REC

				pstmtInserta.setDouble(10, valRep);
				pstmtInserta.setString(11,texRep);
				pstmtInserta.setString(12, contexto.getFecRec().toString());

				

				System.out.println("1 "+objIFB.getInforme());
				System.out.println("2 "+argFilaFecha[0]);
				System.out.println("3 "+contexto.getNit());
				
				System.out.println("4 "+objIFB.getFormato());
				System.out.println("5 "+colDestino.intValue());
				System.out.println("6 "+objIFB.getBloque());
				System.out.println("7 "+Long.parseLong(argFilaFecha[1]));
				
				System.out.println("8 "+1);
				System.out.println("9 "+contexto.getArea());

				
				System.out.println("10 "+valRep);
				System.out.println("11 "+texRep);
				System.out.println("12 "+contexto.getFecRec().toString());
				
			
				pstmtInserta.executeUpdate();
				} finally {
				pstmtInserta.close();
				}

			}

		} catch (SQLException e) {
			// The driver's message is only printed. Callers receive a fixed C6E00017 error, so the
			// method never returns false.
			e.printStackTrace();
			correcto = false;
			throw new STORMParserException("C6E00017 = ERROR TRATANDO DE ACTUALIZAR REGISTRO EN BD (ASIGNACION BD)", "C6E00017", new Object[] {});
		}

		return correcto;
	}

}
