package com.bellavel.validacion;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <p>
 * Clase para el despliegue de las excepciones en el compilador. Genera un archivo de log donde se muestran las
 * excepciones encontradas en cada una de las validaciones.
 * </p>
 * 
 */
public class ValidacionException extends Exception
{

	private static final long serialVersionUID = 1L;

	/**
	 * Número de errores del proceso de validación
	 */
	public static int num_error = 0;
	/**
	 * Mensaje a depsplegar en el archivo de log
	 */
	private String mensaje;
	/**
	 * Objeto par a escribir en el archivo
	 */
	private PrintWriter salida;
	/**
	 * Nombre del archivo de log
	 */
	private String file = "Validacion.log"; // Segun sea necesario debe configurar esta ruta
	/**
	 * Texto de la clase que genera el error de validación
	 */
	private String clase = "";

	/**
	 * Constructor de la clase
	 * @param mensaje Mesnaje de error emitido
	 */
	public ValidacionException(String mensaje)
	{
		super(mensaje);
		this.mensaje = mensaje;
		// Building the exception writes the log entry, so even an instance that is never thrown
		// leaves a record.
		EscribirArchivo();
	}

	/**
	 * Constructor de la clase
	 * @param mensaje Mesnaje de error emitido
	 * @param clase Nombre de la clase en la que se genera el error
	 */
	public ValidacionException(String mensaje, String clase)
	{
		super(mensaje);
		this.mensaje = mensaje;
		this.clase = clase;
		EscribirArchivo();
	}

	/**
	 * Módulo que escribe el archivo de log con los errores encontrados.
	 */
	public void EscribirArchivo()
	{
		try
		{
			// Opened in append mode, so entries from earlier runs stay in the file.
			FileWriter fw = new FileWriter(file, true);
			BufferedWriter bw = new BufferedWriter(fw);
			salida = new PrintWriter(bw);
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat("dd-MMMMM-yyyy  HH:mm:ss");
			
			// Each non-empty piece split on '+' gets its own numbered line: "a++b" yields two
			// entries.
			String errores[] = mensaje.split("\\+"); 
			salida.println(clase.trim() + "[" + sdf.format(new Date()) + "]");
			for (int i = 0; i < errores.length; i++)
			{
				if (!errores[i].equals("")){
					// Static and not reset in this class, so codes keep rising across all
					// exceptions.
					num_error++;
					salida.println(CodError() + ": " + errores[i]);
				}
			}
			salida.println();
			salida.close();
			fw.close();
		}
		catch (Exception e)
		{
			System.out.println("Error escrbiendo en el archivo de log: " + e);
		}
	}

	/**
	 * Devuelve el valor del código de error
	 * @return Código con prefijo "CE" y el número de error relleno con ceros a tres dígitos
	 */
	private String CodError()
	{
		String num = new String("CE");
		// Pads to three digits: error 7 gives "CE007"; from 1000 on lon is negative and no zeros
		// are added.
		int lon = 3 - String.valueOf(num_error).length();
		for (int i = 0; i < lon; i++)
			num = num + "0";
		num = num + num_error;
		return num;
	}

}
