/*
 * Builds an in-memory Informe from an XML description of a report. loadDOMFromXML reads the file
 * into a JDOM tree. cargarConfigModelo then walks each formulario child of the root and turns it
 * into a FormatoFijo (cell mappings) or a FormatoVariable (column mappings), along with its
 * primary-key column and foreign keys. main loads one file and prints, for each format, a
 * parameterized INSERT built from its column mappings.
 */
package com.bellavel.stormserver.componentes.modelo;

import com.bellavel.stormserver.componentes.modelo.beans.Formato;
import com.bellavel.stormserver.componentes.modelo.beans.FormatoFijo;
import com.bellavel.stormserver.componentes.modelo.beans.FormatoVariable;
import com.bellavel.stormserver.componentes.modelo.beans.Informe;
import com.bellavel.stormserver.componentes.modelo.beans.LlaveForanea;
import com.bellavel.stormserver.componentes.modelo.beans.RelacionCelda;
import com.bellavel.stormserver.componentes.modelo.beans.RelacionColumna;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Administra Carga del Modelo en memoria basado en su descripcion XML
 * 
 */
public class ModelManager
{
    /**
     * Reads the report's nombre, codigo and esquemaDestino, then appends one format per recognised
     * formulario to inf.getFmts() in document order. Numeric attributes go through
     * Integer.parseInt, so a missing or non-numeric value throws NumberFormatException.
     */
    public static Informe cargarConfigModelo( String path )
    {
        Informe inf = new Informe();
        Document root = loadDOMFromXML( path );
        Element informe = root.getRootElement();
        String nomInforme = informe.getAttributeValue( "nombre" );
        int codInforme = Integer.parseInt( informe.getAttributeValue( "codigo" ) );
        String schDestino = informe.getAttributeValue( "esquemaDestino" );
        inf.setNombre( nomInforme );
        inf.setCodigo( codInforme );
        inf.setEsquemaDestino( schDestino );
        List<Element> fmts = informe.getChildren( "formulario" );
        for ( Element fmt : fmts )
        {
            String nomFmt = fmt.getAttributeValue( "nombre" );
            int codFmt = Integer.parseInt( fmt.getAttributeValue( "codigo" ) );
            String tbldestFmt = fmt.getAttributeValue( "tablaDestino" );
            String tipoFmt = fmt.getAttributeValue( "tipo" );
            // The llaves_tabla and primaria elements are required. If either is absent, getChild
            // returns null and the next call on it throws NullPointerException.
            Element llaves = fmt.getChild( "llaves_tabla" );
            Element pk = llaves.getChild( "primaria" );
            String primaria = pk.getAttributeValue( "colBD" );
            Element fkList = llaves.getChild( "foraneas" );
            // These stay null when there is no foraneas element, and only the variable branch
            // stores them.
            String fkbd = null;
            String fkref = null;
            String fmtref = null;
            // A fresh list is made for each formulario, so formats never share foreign-key lists.
            // With no foraneas element it stays empty.
            ArrayList<LlaveForanea> foraneas = new ArrayList<LlaveForanea>();
            if ( fkList != null )
            {
                fkbd = fkList.getAttributeValue( "colBD" );
                fkref = fkList.getAttributeValue( "informeRef" );
                fmtref = fkList.getAttributeValue( "formatoRef" );
                List<Element> fks = fkList.getChildren( "foranea" );
                for ( Element fk : fks )
                {
                    LlaveForanea foranea = new LlaveForanea();
                    int colFk = Integer.parseInt( fk.getAttributeValue( "columna" ) );
                    int colrefFk = Integer.parseInt( fk.getAttributeValue( "columnaRef" ) );
                    foranea.setColumna( colFk );
                    foranea.setColumnaRef( colrefFk );
                    foraneas.add( foranea );
                }
            }
            // A tipo of "fijo" builds a cell-based format and "2" builds a column-based one. Any
            // other value adds nothing, and a missing tipo throws NullPointerException here.
            if ( tipoFmt.equals( "fijo" ) )
            {
                FormatoFijo fijo = new FormatoFijo();
                fijo.setNombre( nomFmt );
                fijo.setCodigo( codFmt );
                fijo.setTablaDestino( tbldestFmt );
                fijo.setPkTabla( primaria );
                Element rels = fmt.getChild( "relaciones" );
                List<Element> celdas = rels.getChildren( "celda" );
                for ( Element celda : celdas )
                {
                    RelacionCelda relCelda = new RelacionCelda();
                    int bloque = Integer.parseInt( celda.getAttributeValue( "bloque" ) );
                    int fila = Integer.parseInt( celda.getAttributeValue( "fila" ) );
                    int col = Integer.parseInt( celda.getAttributeValue( "columna" ) );
                    // A cell is a key only when llave is exactly "si". For example, "SI" or "no"
                    // gives false, and a missing attribute throws NullPointerException.
                    boolean llave = true;
                    String esLlave = celda.getAttributeValue( "llave" );
                    if ( !esLlave.equals( "si" ) )
                    {
                        llave = false;
                    }
                    String colDestino = celda.getAttributeValue( "columnaDestino" );
                    relCelda.setBloque( bloque );
                    relCelda.setColumna( col );
                    relCelda.setColumnaDestino( colDestino );
                    relCelda.setFila( fila );
                    // Each relation records its format's codigo so it can be traced back to its
                    // format after the lists are flattened.
                    relCelda.setFormato( codFmt );
                    relCelda.setLlave( llave );
                    fijo.getCeldaRel().add( relCelda );
                }
                // The format keeps this list reference itself instead of a copy, because
                // setForaneas only assigns it.
                fijo.setForaneas( foraneas );
                inf.getFmts().add( fijo );
            }
            else if ( tipoFmt.equals( "2" ) )
            {
                // Unlike the fixed branch, this one also keeps the foreign-key column and the
                // referenced report and format names read from foraneas.
                FormatoVariable formatoVar = new FormatoVariable();
                formatoVar.setNombre( nomFmt );
                formatoVar.setPkTabla( primaria );
                formatoVar.setFkTabla( fkbd );
                formatoVar.setInformeRef( fkref );
                formatoVar.setFormatoRef( fmtref );
                formatoVar.setCodigo( codFmt );
                formatoVar.setTablaDestino( tbldestFmt );
                Element rels = fmt.getChild( "columnas" );
                List<Element> cols = rels.getChildren( "columna" );
                for ( Element col : cols )
                {
                    RelacionColumna relCol = new RelacionColumna();
                    int codigo = Integer.parseInt( col.getAttributeValue( "codigo" ) );
                    boolean llave = true;
                    String esLlave = col.getAttributeValue( "llave" );
                    if ( !esLlave.equals( "si" ) )
                    {
                        llave = false;
                    }
                    String colDestino = col.getAttributeValue( "columnaDestino" );
                    relCol.setColumna( codigo );
                    relCol.setColumnaDestino( colDestino );
                    relCol.setFormato( codFmt );
                    relCol.setLlave( llave );
                    formatoVar.getColRel().add( relCol );
                }
                formatoVar.setForaneas( foraneas );
                inf.getFmts().add( formatoVar );
            }
        }
        return inf;
    }

    /**
     * Parses the file at path with SAXBuilder and returns the JDOM Document. Any I/O or parse
     * error is printed and turned into a null return.
     */
    private static Document loadDOMFromXML( String path )
    {
        try
        {
            SAXBuilder builder = new SAXBuilder();
            // No resolver entidades externas del XML
            builder.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            builder.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            builder.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
            // Try-with-resources closes the reader even if build throws. FileReader decodes with
            // the platform default charset.
            try ( BufferedReader reader = new BufferedReader( new FileReader( path ) ) )
            {
                Document document =
                    builder.build( reader );
                return document;
            }
        }
        catch ( IOException ex )
        {
            ex.printStackTrace();
        }
        catch ( JDOMException ex )
        {
            ex.printStackTrace();
        }
        // This is reached only after a read or parse failure has already been printed.
        return null;
    }

    public static void main( String[] args )
    {
        Informe informe = cargarConfigModelo( "C:/formatoVariable.xml" );
        System.out.println( "Nombre : " + informe.getNombre() );
        System.out.println( "Codigo : " + informe.getCodigo() );
        System.out.println( "Esquema Destino : " + informe.getEsquemaDestino() );
        System.out.println( "Formatos : \n" );
        System.out.println( informe.getFmts() );
        for ( Formato f : informe.getFmts() )
        {
            // Every format is cast to FormatoVariable, so a file containing a fijo format throws
            // ClassCastException here.
            FormatoVariable fmt = (FormatoVariable) f;
            // For tablaDestino T with destination columns A and B, this builds "INSERT INTO T
            // (A,B) VALUES (?,?)".
            StringBuffer sqlIns =
                new StringBuffer( "INSERT INTO " + fmt.getTablaDestino() + " (" );
            // comma starts empty and becomes "," after the first item, which gives separators only
            // between items.
            String comma = "";
            for ( RelacionColumna rel : fmt.getColRel() )
            {
                sqlIns.append( comma + rel.getColumnaDestino() );
                comma = ",";
            }
            sqlIns.append( ") VALUES (" );
            comma = "";
            // One placeholder is added per column relation, so the placeholder count always
            // matches the column list above.
            for ( int i = 0; i < fmt.getColRel().size(); i++ )
            {
                sqlIns.append( comma + "?" );
                comma = ",";
            }
            sqlIns.append( ")" );
            System.out.println( sqlIns );
        }
    }
}
