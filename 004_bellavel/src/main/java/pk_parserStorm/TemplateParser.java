package pk_parserStorm;

import com.bellavel.user.tablemodel.change.FormularioModel;
import com.bellavel.user.util.FramedeEspera;
import com.bellavel.util.VersionUtilities;
import com.bellavel.utils.Matriz;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.tipos.Tipo4;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import pk_registros.str_registro_4;

/**
 * Puts the registers 4 of a report back into the form models: each becomes a Tipo4 cell of
 * FormularioModel.getReg4recibi() under "&lt;codformulario&gt;_&lt;num_ucaptura&gt;", at
 * (num_renglon, num_columna). Registers of forms that are not in the list are skipped.
 */
public class TemplateParser extends DefaultHandler {

	private static final Pattern VERSION = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");

	private ArrayList formatos;

	/**
	 * Files older than the minimum version numbered their rows with one more digit at the end,
	 * which is dropped (as in ManejarArchivos.getNuevoNumRen).
	 */
	private boolean versionAntigua;

	private double versionApl = VersionUtilities.getVersion();

	public TemplateParser() {
	}

	public void setFormatos(ArrayList formatos) {
		this.formatos = formatos;
	}

	public void setVersionAntigua(boolean versionAntigua) {
		this.versionAntigua = versionAntigua;
	}

	/**
	 * Version of the application that wrote the file read (first two parts of versionApp, 0 when
	 * the file has none); for registers given in memory, the current version.
	 */
	public double getVersionApl() {
		return versionApl;
	}

	/**
	 * Reads the report XML into the given forms, whose earlier values are dropped first.
	 */
	public void getObjetos(String xmlPath, ArrayList formatos, boolean versionAntigua, FramedeEspera espera) throws Exception {
		this.formatos = formatos;
		this.versionAntigua = versionAntigua;
		this.versionApl = 0;
		for (Object obj : formatos) {
			FormularioModel fto = (FormularioModel) obj;
			for (int i = 0; i < fto.getListas_bloques().size(); i++) {
				FormularioModel.getReg4recibi().remove(fto.getCodformulario() + "_" + fto.getBloqueId(i));
			}
		}
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(new File(xmlPath), this);
	}

	/**
	 * Puts one register held in memory into the forms; only registers 4 carry a cell.
	 */
	public void valorarObj(Object registro) {
		if (registro instanceof str_registro_4) {
			str_registro_4 reg4 = (str_registro_4) registro;
			ponerCelda(reg4.getSecuencia(), reg4.getNum_formato(), reg4.getNum_ucaptura(), reg4.getNum_renglon(), reg4.getNum_columna(), reg4.getSigno(),
					reg4.getTexto_rep());
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attr) {
		if ("java".equals(qName)) {
			String version = attr.getValue("versionApp");
			if (version != null) {
				Matcher m = VERSION.matcher(version);
				versionApl = m.find() ? Double.parseDouble(m.group(1)) : 0;
			}
		} else if (("reg".equals(qName) || "registro".equals(qName)) && "4".equals(attr.getValue("tip_reg"))) {
			ponerCelda(Long.parseLong(attr.getValue("secuencia")), Long.parseLong(attr.getValue("num_formato")), Integer.parseInt(attr.getValue("num_ucaptura")),
					Long.parseLong(attr.getValue("num_renglon")), Integer.parseInt(attr.getValue("num_columna")), attr.getValue("signo"), attr.getValue("texto_rep"));
		}
	}

	private void ponerCelda(long secuencia, long formato, int bloque, long renglon, int columna, String signo, String texto) {
		FormularioModel fto = buscarFormato(formato);
		if (fto == null) {
			return;
		}
		if (versionAntigua) {
			renglon = renglon / 10;
		}
		String llave = fto.getCodformulario() + "_" + bloque;
		MatrizDispersa matriz = FormularioModel.getReg4recibi().get(llave);
		if (matriz == null) {
			matriz = new Matriz();
			FormularioModel.getReg4recibi().put(llave, matriz);
		}
		Tipo4 celda = new Tipo4();
		celda.setSecuencia(secuencia);
		celda.setTip_reg(4);
		celda.setNum_formato(formato);
		celda.setNum_ucaptura(bloque);
		celda.setNum_renglon(renglon);
		celda.setNum_columna(columna);
		celda.setSigno(signo);
		celda.setValor_rep(texto);
		matriz.setCell((int) renglon, columna, celda);
	}

	private FormularioModel buscarFormato(long formato) {
		if (formatos == null) {
			return null;
		}
		for (Object obj : formatos) {
			FormularioModel fto = (FormularioModel) obj;
			if (Long.parseLong(fto.getCodformulario()) == formato) {
				return fto;
			}
		}
		return null;
	}

}
