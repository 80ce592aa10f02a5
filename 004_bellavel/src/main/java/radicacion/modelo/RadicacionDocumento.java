package radicacion.modelo;

/**
 * Document filed through GDOCS. ComponenteRadicaGDOCS only creates it.
 */
public class RadicacionDocumento {

	public RadicacionDocumento() {
	}
}
