package com.bellavel.validacion;

import com.bellavel.conexiondb.FormulaCargada;
import com.bellavel.storm.parser.Solucionador;
import com.bellavel.storm.parser.funciones.SolucionadorRepository;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.validacion.formulas.BRUCLMManager;
import com.bellavel.validacion.formulas.BRUManager;
import com.bellavel.validacion.formulas.VRManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Lee las formulas desde un archivo de texto, una por linea, y las carga en el contexto.
 */
public class TestFormulaExcel {
	/**
	 * Each line of the text file becomes one FormulaCargada; the three solvers go into a
	 * repository local to this method.
	 */
	private static void getFormulas(String nombreExcel, Contexto con){
			
			SolucionadorRepository mRep = new SolucionadorRepository();

		 	Solucionador mg = null;
		
			mg = new VRManager(con);
			mRep.registrarSolucionador("VR", mg);
			//manager metodoBru
			mg = new BRUManager(con);
			mRep.registrarSolucionador("BRU", mg);
			//manager metodoBruClm
			mg = new BRUCLMManager(con);
			mRep.registrarSolucionador("BRUCLM", mg);
			ArrayList<FormulaCargada> formulas = new  ArrayList <FormulaCargada>();
			// Abro el fichero y obtengo su descriptor
			try (FileInputStream fstream = new FileInputStream(nombreExcel))
			{
				FormulaCargada mFormula =null;
				// Lo introduzo dentro de un BufferedReader
				BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
				String strLine;
				int incremento = 0;
				while ((strLine = br.readLine()) != null)
				{
					// El primer caracter indica si aplica variable ('V'); la formula empieza en la posicion 2
					mFormula = new FormulaCargada();
					
					// A line shorter than two characters throws here; the catch below swallows it
					// and the context then receives no formulas at all.
					mFormula.setFormula(strLine.substring(2));
					mFormula.setAplvar(strLine.charAt(0)=='V');
					// Numbered in file order from zero, so the third line gets "Falló formula 2".
					mFormula.setDedefo("Falló formula "+incremento++);
					formulas.add(mFormula);
				}
				con.setFormulasCargadas(formulas);
				// Cierro el archivo
				fstream.close();
				
			}
			catch (Exception e)
			{
			}

		}
	
}
