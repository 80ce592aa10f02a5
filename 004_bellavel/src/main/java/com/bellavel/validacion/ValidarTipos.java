package com.bellavel.validacion;

import com.bellavel.conexiondb.ValidaCeldaVO;
import com.bellavel.stormserver.component.base.Contexto;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 * Clase que contiene la orquestación de la validaciones genersles del proceso de carga. Especialemnte contiene las validaciones
 * para para la veracidad del dato en la carga como tipo de dato, número de caracteres, exactitud de las fechas 
 * y las expresiones signos "+", "-", etc. que se maneja en el archivo de carga.
 * </p>
 * 
 */
public class ValidarTipos
{
	/**
	 * Objeto calendario para la validación de las fechas
	 */
	private static Calendar calendar = Calendar.getInstance();
	/**
	 * Expresión regular para la obtención del formato de fecha
	 */
	private static Pattern formato = Pattern.compile("([0-9]{4})/([0-9]{2})/([0-9]{2})");
	/**
	 * Formato para la fecha en el validador
	 */
	private static final SimpleDateFormat dateF = new SimpleDateFormat("yyyy/MM/dd");
	/**
	 * Mapa de validaciones
	 */
	private static HashMap map = null;
	/**
	 * Builds the map when the class loads; iniciaReglas can be called again to rebuild it.
	 */
	static
	{
		iniciaReglas();
	}

	/**
	 * Incia el mapa con las validaciones de las expresiones regulares de las cadenas de texto
	 */
	public static void iniciaReglas()
	{
		map = new HashMap();
		// Keys are the first character of a sign code; "n" plus a code gives its display name for
		// getNomRule. "A" has only a name, so validate accepts any value for it, and "B" has no
		// name.
		map.put("+", getNumberFormat());
		map.put("-", getNumberFormat());
		map.put("F", getDateFormat());
		map.put("T", getNumberFormat());
		map.put("P", getIntegerFormat());
		map.put("B", getBFormat());

		map.put("n+", "NÚMEROS");
		map.put("n-", "NÚMEROS");
		map.put("nF", "FECHAS");
		map.put("nT", "NÚMEROS");
		map.put("nP", "LISTA DE PARÁMETROS (NO HACE PARTE DE LA LISTA)");
		map.put("nA", "CUALQUIER DATO (10)CARACTERES");

	}

	/**
	 * Obtiene la expresión regular de una lista
	 * @return Expresión regular de la lista
	 */
	public static Pattern getBFormat()
	{
		return Pattern.compile("[0-9]+\\_(.+)");
	}

	/**
	 * Obtiene la expresión regular de un valor numérico
	 * @return Expresión regular de un número
	 */
	public static Pattern getNumberFormat()
	{
		// "-12.5E-3" matches; "+5", ".5" and "1e3" do not.
		return Pattern.compile("^(\\-)?[0-9]+(\\.[0-9]+)?(E(-)?[0-9]+)?$");
	}

	/**
	 * Obtiene la expresión regular de un valor entero
	 * @return Expresión regular de un entero
	 */
	public static Pattern getIntegerFormat()
	{
		return Pattern.compile("^[0-9]+$");
	}

	/**
	 * Obtiene la expresión regular para un formato de fecha
	 * @return Expresión regular de una fecha
	 */
	public static Pattern getDateFormat()
	{
		return Pattern.compile("^[0-9]{4}/[0-9]{2}/[0-9]{2}$");
	}

	/**
	 * Reservado
	 * @return Expresión regular de un único carácter alfabético
	 */
	public static Pattern getCharacterFormat()
	{
		return Pattern.compile("^[a-zA-Z]$");
	}

	/**
	 * Modelo de validación de reglas de negocio
	 * @param rule Reglas Negocio
	 * @param value Valor
	 * @return Concordancia
	 */
	public static boolean validate(String rule, String value)
	{
		if (rule == null)
		{
			return true;
		}
		// Checked before the null test, so a null date reaches valida_fecha, fails there and is
		// rejected, while a null value for other rules is accepted.
		if (rule.startsWith("F"))
		{
			return valida_dia_mes_ano(value);
		}
		if (value == null)
		{
			return true;
		}
		Pattern p = (Pattern) map.get(rule);
		if (p == null)
		{
			return true;
		}
		Matcher m = p.matcher(value);
		return m.matches();
	}

	/**
	 * Obtiene la cadena de reglas
	 * @param rule nombre de la regla 
	 * @return texto de la regla
	 */
	public static String getNomRule(String rule)
	{
		return (String) map.get("n" + rule);
	}

	/**
	 * Modelo de validación del mes, día y año
	 * @param date Texto del mes, día y año
	 * @return concordancia
	 */
	public static boolean valida_dia_mes_ano(String date)
	{
		boolean ret = valida_fecha(date);
		return ret;
	}

	/**
	 * Modelo de validación de la fecha
	 * @param date Texto de la fecha
	 * @return concordancia
	 */
	public static boolean valida_fecha(String date)
	{
		Matcher m;
		try
		{
			m = formato.matcher(date);
			if (!m.matches()) // YYYY/MM/DD
			{
				return false;
			}

			String year = m.group(1);
			String month = m.group(2);
			String day = m.group(3);

			int y = Integer.parseInt(year);
			if (y < 1900)
			{
				return false;
			}
			int ms = Integer.parseInt(month);
			if (ms < 1 || ms > 12)
			{
				return false;
			}
			int d = Integer.parseInt(day);
			// Range checks only; the round trip below rejects days past the month's end: the
			// lenient parser turns 2023/02/30 into March 2, so the day comparison fails.
			if (d < 1 || d > 31)
			{
				return false;
			}
			Calendar cal = null;
			// The lock also serializes use of the shared SimpleDateFormat, which is not
			// thread-safe.
			synchronized (calendar)
			{
				Date dateD = dateF.parse(date);
				// Cloned so the shared calendar is never changed.
				cal = (Calendar) calendar.clone();
				cal.clear();
				cal.setTime(dateD);
			}

			if (cal.get(Calendar.YEAR) != y || (cal.get(Calendar.MONTH) + 1) != ms || cal.get(Calendar.DATE) != d)
			{
				return false;
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Validaciones de la clase ValidaCeldaVO
	 * @param vc Objeto con los datos de entrada
	 * @param value Valor del cuadro a leer
	 * @param contexto Contexto de fórmulas
	 * @return Código de validación 0 satisfactorio, 1 error en letras, permite números; 2 error en la expresión regular,
	 * 3 error número de caracteres; 4 error punto 0 solo por seguridad; 5 signo menos no debe llegar
	 */
	public static int validate(ValidaCeldaVO vc, String value, Contexto contexto)
	{
		int result = 0;
		// The first character of the sign code selects the base rule; an empty code makes
		// substring throw.
		if (validate(vc.getStrSigno().substring(0, 1), value))
		{
			if (value != null && (vc.getStrSigno().startsWith("A") || vc.getStrSigno().startsWith("C") || vc.getStrSigno().startsWith("+")||vc.getStrSigno().startsWith("-")))
			{
				Pattern p = contexto.getValidationFormat(vc);
				// With no context pattern the value passes this step.
				if (p != null)
				{
					Matcher m = p.matcher(value);
					result = (m.matches() ? 0 : 2);
				}
				if (result == 0 && (vc.getStrSigno().startsWith("A") || vc.getStrSigno().startsWith("C")))
				{ //VALIDACION DE NUMERO DE CARACTERES
					// A maxCar of 0 or less means no length limit.
					if (vc.getMaxCar() > 0 && value.length() > vc.getMaxCar())
					{
						result = 3;
					}
				}
				if (result == 0 && (vc.getStrSigno().startsWith("+")||vc.getStrSigno().startsWith("-")) && vc.getStrcarper() == 1)
				{ //VALIDACION PARA NUMERO CON DECIMALES (SI TIENE . DEBERIA ACABAR EN 0)
					// Example: "12.5" on an editable cell gives 4, "12.0" passes, and "-3" gives
					// 5; a non-editable "12.5" without a minus gives 0.
					if (value.contains(".") && !value.endsWith(".0") && vc.isEditable()) //Si es MATEMATICA SE HACEN LOS REDONDEOS
					{
						result = 4;
					}
					else
					{ // CON SIGNO NEGATIVO
						if (value.contains("-"))
						{
							result = 5;
						}
					}
				}
			}
		}
		else
		{
			result = 1;
		}
		return result;
	}

}
