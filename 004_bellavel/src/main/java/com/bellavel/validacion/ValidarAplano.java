package com.bellavel.validacion;

import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.componentes.ComponenteValidarArchivo;
import com.bellavel.validacion.tipos.Tipo1;
import com.bellavel.validacion.tipos.Tipo2;
import com.bellavel.validacion.tipos.Tipo4;
import com.bellavel.validacion.tipos.Tipo9;
import com.bellavel.validacion.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * Clase que valida los archivos planos desde una faz 1 para luego generar el código intermedio para el generador
 * de código.
 * </p>
 * 
 */
public class ValidarAplano
{

	/**
	 * Variza el objeto tipo componentes propio de la compilación
	 */
	ComponenteValidarArchivo componente;
	/**
	 * Secuencia de las validaciones generadas
	 */
	private int secuencia = 0;
	/**
	 * Objeto para la lectura del archivo
	 */
	private BufferedReader bReader;
	/**
	 * Descriptor del archivo a leer
	 */
	FileReader fReader;

	/**
	 * Valor de inicio de la cadena del registro a leer
	 */
	private static final int begins = 0;
	/**
	 * Valor de fin de la cadena del registro a leer
	 */
	private static final int ends = 6;
	/**
	 * Valor de inicio de la cadena del registro a leer
	 */
	private static final int begintr = 6;
	/**
	 * Valor de fin de la cadena del registro a leer
	 */
	private static final int endtr = 8;

	/**
	 * Contructor de la clase, crea el objeto para componentes
	 */
	public ValidarAplano()
	{
		// One component per instance; every parser call on the same instance writes to it, and
		// secuencia is not reset between calls.
		componente = new ComponenteValidarArchivo();
	}

	/**
	 * Contructor de la clase con el componente que llama, para que los registros leidos lleguen a el
	 * @param componente componente de validacion que recibe los registros
	 */
	public ValidarAplano(ComponenteValidarArchivo componente)
	{
		this.componente = componente;
	}

	/**
	 * Carga el archivo desde un String
	 * @param archivo Ruta completa del archivo a cargar
	 */
	public void cargarArchivo(String archivo)
	{
		try
		{
			fReader = new FileReader(new File(archivo));
			bReader = new BufferedReader(fReader);
		}
		catch (FileNotFoundException e)
		{
			// Only the log entry is written and the readers are cleared, so parser stops before
			// reading.
			bReader = null;
			fReader = null;
			new ValidacionException(e.getMessage());
		}
	}

	/**
	 * Carga el archivo desde un descriptor
	 * @param archivo Descriptor del archivo a cargar en memory
	 */
	public void cargarArchivo(File archivo)
	{
		try
		{
			fReader = new FileReader(archivo);
			bReader = new BufferedReader(fReader);
		}
		catch (FileNotFoundException e)
		{
			bReader = null;
			fReader = null;
			new ValidacionException(e.getMessage());
		}
	}

	/**
	 * Parser que genera el archivo o código intermedio que se utiliza en el proceso de compilación
	 * @param archivo Ruta completa donde está ubicado el archivo
	 * @param vcontexto Contexto para el proceso de compilación de las fórmulas. Formulas con errores de compilación no se cargar.
	 */
	public void parser(String archivo, Contexto vcontexto) throws IOException, SAXException
	{
		parser(new File(archivo), vcontexto);
	}

	/**
	 * Parser que genera el archivo o código intermedio que se utiliza en el proceso de compilación
	 * @param archivo Ruta completa donde está ubicado el archivo
	 * @param vcontexto Contexto para el proceso de compilación de las fórmulas. Formulas con errores de compilación no se cargar.
	 */
	public void parser(File archivo, Contexto vcontexto) throws IOException, SAXException
	{
		try
		{
			String linea;
			cargarArchivo(archivo);
			if (bReader == null)
			{
				vcontexto.agregarError("C2E00033");
				return;
			}
			componente.vcontexto = vcontexto;
			// The "java" element opens before any record so every registro element falls inside
			// it.
			componente.startElement("", "", "java", null);
			while ((linea = bReader.readLine()) != null)
			{
				if (!linea.equals("\u001a")) // FIN DE ARCHIVO
				{
					// Incremented before validation, so error messages report 1-based line numbers
					// counting only non-skipped lines.
					secuencia++;
					validarLinea(linea, vcontexto);
				}
			}
			// Reached only when the whole file was read; on an IO or SAX error endDocument is not
			// called. The readers are closed below.
			componente.endDocument();
		}
		catch (FileNotFoundException e)
		{
			new ValidacionException(e.getMessage());
		}
		catch (IOException e)
		{
			new ValidacionException(e.getMessage());
			throw e;
		}
		catch (SAXException saxe)
		{
			new ValidacionException(saxe.getMessage());
			throw saxe;
		}
		finally
		{
			try
			{
				if (bReader != null)
					bReader.close();
			}
			catch (IOException e)
			{
				new ValidacionException(e.getMessage());
			}
		}
	}

	/**
	 * Método que valida la línea mediante las validaciones definidas por el tipo de archivo. Si tiene errores mandará un log de los errores.
	 * @param linea Línea de lectura del registro desde el archivo plano
	 * @param vcontexto Objeto del contexto para analizar la validación de los objetos
	 * @return Devuelve <b>true</b> si la validación del registro fue satisfactoria <b>false</b> en caso contrario.
	 */
	private boolean validarLinea(String linea, Contexto vcontexto)
	{
		// Reads a fixed-width record: columns 0-5 hold the sequence number and 6-7 the record
		// type, which picks the layout from Tipo1, Tipo2, Tipo4 or Tipo9.
		AttributesImpl atributos = new AttributesImpl();
		Integer num;
		// -1 stays when the type column cannot be read, which sends the line to the default
		// branch.
		int sec = -1, tipo = -1;
		try
		{
			// A blank line records C2E00026, then falls to the default branch with tipo -1 and
			// records C2E00031 too. A non-blank line shorter than 8 characters records C2E00024
			// or C2E00025 for the columns it lacks.
			if (linea != null && linea.trim().length() > 0)
			{
				// A non-numeric sequence records C2E00024 but processing goes on, so a valid
				// record then carries "-1" as its sequence attribute.
				if (linea.length() >= ends && (num = Util.devolverNumero(linea.substring(begins, ends))) != null) // REGISTRO_BEGINS
				{
					sec = num.intValue();
				}
				else
				{
					vcontexto.agregarError("C2E00024", new Object[]
					{ String.valueOf(secuencia) });
				}
				if (linea.length() >= endtr && (num = Util.devolverNumero(linea.substring(begintr, endtr))) != null) // REGISTRO_BEGINTR
				{
					tipo = num.intValue();
				}
				else
				{
					vcontexto.agregarError("C2E00025", new Object[]
					{ String.valueOf(secuencia) });
				}
			}
			else
			{
				vcontexto.agregarError("C2E00026", new Object[]
				{ String.valueOf(secuencia) });
			}
			String sublinea;
			switch (tipo)
			{
				case 1: // DATOS BÁSICOS
					// The length check uses the trimmed line while the offsets below apply to the
					// raw line, so they assume no leading blanks.
					if (linea.trim().length() != 37)
					{
						vcontexto.agregarError("C2E00027", new Object[]
						{ String.valueOf(secuencia), String.valueOf(37) });
						// Returning early means no registro element is emitted for this line.
						return false;
					}
					// The first two attributes carry the parsed sequence and type; the rest are
					// cut from the line at each field's begin and end.
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[0].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[0].getType(), String.valueOf(sec));
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[1].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[1].getType(), String.valueOf(tipo));
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo1.getArreglo()[2].getBegin(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[2].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[2].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[2].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo1.getArreglo()[3].getBegin(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[3].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[3].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[3].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo1.getArreglo()[4].getBegin(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[4].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[4].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[4].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo1.getArreglo()[5].getBegin(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[5].getEnd());
					sublinea = sublinea.substring(0, 4) + "/" + sublinea.substring(4, 6) + "/" + sublinea.substring(6, 8) + " 00:00:00";
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[5].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[5].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo1.getArreglo()[6].getBegin(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[6].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[6].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[6].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo1.getArreglo()[7].getBegin(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[7].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo1.getArreglo()[7].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[7].getType(), sublinea);
					atributos.addAttribute("", "", "periodicidad", com.bellavel.validacion.tipos.Tipo1.getArreglo()[7].getType(),
							String.valueOf(vcontexto.getCodPer()));
					break;
				case 2: // ATRIBUTOS DE LOS INSUMOS
					if (linea.trim().length() != 20)
					{
						vcontexto.agregarError("C2E00028", new Object[]
						{ String.valueOf(secuencia), String.valueOf(20) });
						return false;
					}
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo2.getArreglo()[0].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[0].getType(), String.valueOf(sec));
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo2.getArreglo()[1].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[1].getType(), String.valueOf(tipo));
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo2.getArreglo()[2].getBegin(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[2].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo2.getArreglo()[2].getNombre(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[2].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo2.getArreglo()[3].getBegin(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[3].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo2.getArreglo()[3].getNombre(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[3].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo2.getArreglo()[4].getBegin(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[4].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo2.getArreglo()[4].getNombre(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[4].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo2.getArreglo()[5].getBegin(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[5].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo2.getArreglo()[5].getNombre(),
							com.bellavel.validacion.tipos.Tipo2.getArreglo()[5].getType(), sublinea);
					break;
				case 10: // PARÁMETROS ESPECÍFICOS
					if (linea.trim().length() < 27 || linea.trim().length() > 66)
					{
						vcontexto.agregarError("C2E00029", new Object[]
						{ String.valueOf(secuencia), String.valueOf(27), String.valueOf(66) });
						return false;
					}
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[0].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[0].getType(), String.valueOf(sec));
					// Record type 10 is written with the literal type "4" and laid out by Tipo4.
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[1].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[1].getType(), "4");
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo4.getArreglo()[2].getBegin(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[2].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[2].getNombre(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[2].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo4.getArreglo()[3].getBegin(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[3].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[3].getNombre(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[3].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo4.getArreglo()[4].getBegin(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[4].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[4].getNombre(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[4].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo4.getArreglo()[5].getBegin(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[5].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[5].getNombre(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[5].getType(), sublinea);
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo4.getArreglo()[6].getBegin(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[6].getEnd());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[6].getNombre(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[6].getType(), sublinea);
					// The last field runs to the end of the raw line, so its length varies and
					// includes any trailing blanks.
					sublinea = linea.substring(com.bellavel.validacion.tipos.Tipo4.getArreglo()[7].getBegin(), linea.length());
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo4.getArreglo()[7].getNombre(),
							com.bellavel.validacion.tipos.Tipo4.getArreglo()[7].getType(), sublinea);
					break;
				case 99: // FIN DE ARCHIVO
					// Exactly 8 characters: only the sequence and type columns.
					if (linea.trim().length() != 8)
					{
						vcontexto.agregarError("C2E00030", new Object[]
						{ String.valueOf(secuencia), String.valueOf(8) });
						return false;
					}
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo9.getArreglo()[0].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[0].getType(), String.valueOf(sec));
					// Record type 99 is written with the literal type "9".
					atributos.addAttribute("", "", com.bellavel.validacion.tipos.Tipo9.getArreglo()[1].getNombre(),
							com.bellavel.validacion.tipos.Tipo1.getArreglo()[1].getType(), "9");
					break;
				default:
					// No return here: a registro element without attributes is still emitted and
					// the method returns true.
					vcontexto.agregarError("C2E00031", new Object[]
					{ String.valueOf(secuencia) });
			}
			// Reached for every line that passed its length check, including unknown types.
			componente.startElement("u", "u", "registro", atributos);
		}
		catch (SAXException saxe)
		{
			// this.toString() becomes the class header line in the log entry.
			new ValidacionException("Linea " + secuencia + ": " + "Error mientras se llama al parser: " + saxe.toString() + "-"
					+ saxe.getMessage(), this.toString());
			return false;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Other exceptions are logged here with no error added to the context.
			new ValidacionException("Linea " + secuencia + ": " + "Error mientras se llama al parser: " + e.toString() + "-"
					+ e.getMessage(), this.toString());
			return false;
		}
		// true only means no exception and no length error; C2E00024, C2E00025 and C2E00031 can
		// still have been recorded.
		return true;
	}

}
