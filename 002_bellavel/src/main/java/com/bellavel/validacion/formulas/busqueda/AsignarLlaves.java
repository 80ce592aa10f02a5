/*
 * Finds or creates a row in a destination sparse matrix whose key columns match the key values of
 * the current formula row in an origin matrix, and returns that row number. The formula names a
 * variable whose mapping holds the origin location, the destination location and a C, followed by
 * one CC pair per key column. Both matrices come from the context's in-memory map, keyed by format
 * and block joined with "_". Key values are gathered first, then each destination row is scanned
 * for an exact match. Only when no row matches is a new row appended and filled from the origin
 * cells, so the destination matrix is changed in place.
 */
package com.bellavel.validacion.formulas.busqueda;

import com.bellavel.storm.parser.STORMParserException;
import com.bellavel.storm.parser.funciones.Funcion;
import com.bellavel.storm.parser.funciones.FuncionGenerica;
import com.bellavel.stormserver.component.base.Contexto;
import com.bellavel.stormserver.solucionadores.parametros.C;
import com.bellavel.stormserver.solucionadores.parametros.CC;
import com.bellavel.stormserver.solucionadores.parametros.IFB;
import com.bellavel.stormserver.solucionadores.parametros.IFBR;
import com.bellavel.utils.MatrizDispersa;
import com.bellavel.validacion.formulas.ISNULLManager;
import com.bellavel.validacion.tipos.Tipo4;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AsignarLlaves extends ISNULLManager
{

	private Contexto contexto = null;

	public AsignarLlaves(Contexto ctx) throws Exception
	{
		super(ctx);
		contexto = ctx;
	}

	public Object solucionar(Funcion funcion) throws STORMParserException
	{
		int filaRetorno = 0;
		String[] data = getDatos((FuncionGenerica) funcion);
		String varName = data[0];
		HashMap varList = contexto.getFc().getMapVars();
		FuncionGenerica mapping = (FuncionGenerica) varList.get(varName);

		ArrayList lp = mapping.getListaParams();
		IFBR locOrigen = null;
		IFB locDestino = null;
		C colEdit = null;
		try
		{
			// The first three mapping parameters must be the origin location, the destination
			// location and a C, in that order; a wrong type or a list shorter than three is
			// reported as bad parameters.
			locOrigen = (IFBR) lp.get(0);
			locDestino = (IFB) lp.get(1);
			colEdit = (C) lp.get(2);
		}
		catch (Exception exc)
		{
			throw new STORMParserException("[AsignarLlaves]: Los parametros no son los adecuados", "");
		}
		HashMap mapRep = contexto.getReg4Recibi();
		// Se obtiene el formato y bloque origen
		int fmtOrigen = locOrigen.getFormato();
		int blkOrigen = locOrigen.getBloque();
		// Se obtiene el formato y bloque destino
		int fmtDest = locDestino.getFormato();
		int blkDest = locDestino.getBloque();

		// Se obtiene la matriz origen
		MatrizDispersa matrizOrigen = (MatrizDispersa) mapRep.get(fmtOrigen + "_" + blkOrigen);
		// Se obtiene la matriz destino
		MatrizDispersa matrizDest = (MatrizDispersa) mapRep.get(fmtDest + "_" + blkDest);

		if (contexto.getFilaFormula() == 10)
		{
		}

		boolean failedKey = false;
		ArrayList<String> llave = new ArrayList<String>();
		// Parameters from index 3 on are CC pairs; getColumna1 is read from the origin at the
		// current formula row, and a missing cell is stored as a null key, so it can only match an
		// absent destination cell.
		for (int col = 0; col < lp.size() - 3; col++)
		{
			CC curr = (CC) lp.get(col + 3);

			int colDestino = curr.getColumna2();
			int colOrigen = curr.getColumna1();
			Tipo4 celdaO = (Tipo4) matrizOrigen.getCell(contexto.getFilaFormula(), colOrigen);
			String savedKey = null;
			if (celdaO != null)
			{
				savedKey = celdaO.getValor_rep();
			}
			llave.add(savedKey);
		}
		Iterator iterRows = matrizDest.getRowsKeys();
		int keyFind = 0;
		for (; iterRows.hasNext();)
		{
			int rowNum = Integer.parseInt(iterRows.next().toString());

			// A destination row matches only if every key column agrees: a null key needs an
			// absent cell, and a non-null key needs an equal getValor_rep string; a null key
			// against a present cell, or any mismatch, breaks to the next row.
			for (int col = 0; col < lp.size() - 3; col++)
			{
				CC curr = (CC) lp.get(col + 3);

				int colDest = curr.getColumna2();
				String savedKey = llave.get(col);
				Tipo4 celda = (Tipo4) matrizDest.getCell(rowNum, colDest);
				if (celda == null)
				{
					if (savedKey == null)
					{ // Bien
					}
					else
					{
						break; // Saca del ciclo Col
					}
				}
				else
				{
					String currentKey = celda.getValor_rep();
					if (savedKey == null || !savedKey.equals(currentKey))
					{
						break; // Saca del ciclo Col
					}
				}
				// Reaching the last key index (lp.size() - 4) without a break means all keys
				// matched, so failedKey marks a hit and keyFind keeps the row; with no CC
				// parameters the inner loop never runs, so a new row is always created.
				if (col == lp.size() - 4)
				{
					failedKey = true;
					keyFind = rowNum;
				}

			}
			if (failedKey)
			{
				break;
			}
		}

		// Se genera una nueva fila
		if (!failedKey)
		{
			// The new row goes 10 past the highest ordered row key, skipping a trailing FILA999999
			// row: keys [] give 10, [10, 20] give 30, [10, 20, FILA999999] give 30, and
			// [FILA999999] alone gives 10.
			ArrayList rowKeys = matrizDest.getBase().getOrderRowsKeys();
			int maxRow = 0;
			if (rowKeys.size() == 0)
			{
				maxRow = 10;
			}
			else
			{
				maxRow = Integer.parseInt(rowKeys.get(rowKeys.size() - 1).toString());
				if (maxRow == FILA999999)
				{
					if (rowKeys.size() == 1)
					{
						maxRow = 10;
					}
					else
					{
						maxRow = 10 + Integer.parseInt(rowKeys.get(rowKeys.size() - 2).toString());
					}
				}
				else
				{
					maxRow += 10;
				}
			}

			matrizDest.addRow(maxRow);

			for (int i = 3; i < lp.size(); i++)
			{
				int colDest = -1;

				try
				{
					CC curr = (CC) lp.get(i);

					colDest = curr.getColumna2();
					int colOrigen = curr.getColumna1();

					Tipo4 celdaO = (Tipo4) matrizOrigen.getCell(contexto.getFilaFormula(), colOrigen);

					// Only origin cells that exist are copied, and absent ones leave the new
					// destination cell absent; a copy keeps the sign and value but takes the
					// destination format, block, column and row.
					if (celdaO != null)
					{

						String savedKey = celdaO.getValor_rep();

						Tipo4 newCell = new Tipo4();
						newCell.setNum_columna(colDest);
						newCell.setNum_formato(fmtDest);
						newCell.setNum_ucaptura(blkDest);
						newCell.setNum_renglon(maxRow);
						newCell.setSigno(celdaO.getSigno());
						newCell.setValor_rep(savedKey);
						newCell.setTip_reg(4);

						matrizDest.setCell(maxRow, colDest, newCell);

					}
				}
				catch (Exception exc)
				{
					exc.printStackTrace();
					throw new STORMParserException("[AsignarLlaves]: La combinacion Fila-Columna es ilegal (" + maxRow + "," + colDest, "");
				}

			}
			// Retorna la última fila creada
			return new Integer(maxRow);
		}
		return new Integer(keyFind);

	}

}
