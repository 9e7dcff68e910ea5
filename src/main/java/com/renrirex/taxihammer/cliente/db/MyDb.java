/*
 * SQLite helper for two tables, zona and tarifa, each row carrying a mod number. The put methods
 * parse a JSON array with Gson and upsert its rows in one transaction. The count-and-mod queries
 * report what is stored, and the getters answer fare lookups and zone searches for the screens.
 * onUpgrade does nothing, so a version bump keeps the old tables unchanged.
 */
package com.renrirex.taxihammer.cliente.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The app's store of zones and tariffs, filled by the sync.
 */
public class MyDb extends SQLiteOpenHelper {

    public MyDb(Context context) {
        // This is version 1 of the file taxihammer.db, and onCreate runs only when that file does
        // not exist yet.
        super(context, "taxihammer.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE zona (idLugar TEXT PRIMARY KEY, lugar TEXT, mod INTEGER)");
        db.execSQL("CREATE TABLE tarifa (idTarifa TEXT PRIMARY KEY, idOrigen TEXT, idDestino TEXT, monto TEXT, mod INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * {count, mod}: how many rows the table holds and the newest change among them.
     */
    String[] getCountMod(String table) {
        // On an empty table this yields {"0", "0"}, since IFNULL turns the missing maximum into 0.
        // The table name is concatenated into the query, and only the two fixed names below are
        // passed.
        Cursor C = getReadableDatabase().rawQuery("SELECT COUNT(*), IFNULL(MAX(mod), 0) FROM " + table, null);
        C.moveToFirst();
        String[] r = {C.getString(0), C.getString(1)};
        C.close();
        return r;
    }

    public String[] getZonasCountMod() {
        return getCountMod("zona");
    }

    public String[] getTarifasCountMod() {
        return getCountMod("tarifa");
    }

    /**
     * Adds or replaces the zones of a JSON list; throws JsonParseException on a body that is not
     * one.
     */
    public void putZonas(String json) {
        ArrayList<Zona> zonas = new Gson().fromJson(json, new TypeToken<ArrayList<Zona>>() {
        }.getType());
        ArrayList<ContentValues> filas = new ArrayList<>();
        for (Zona Z : zonas) {
            ContentValues CV = new ContentValues();
            CV.put("idLugar", Z.idLugar);
            CV.put("lugar", Z.lugar);
            CV.put("mod", Z.mod);
            filas.add(CV);
        }
        // Rows that share an idLugar are replaced, so a zone sent twice keeps the later values.
        reemplazar("zona", filas);
    }

    public void putTarifas(String json) {
        ArrayList<Tarifa> tarifas = new Gson().fromJson(json, new TypeToken<ArrayList<Tarifa>>() {
        }.getType());
        ArrayList<ContentValues> filas = new ArrayList<>();
        for (Tarifa T : tarifas) {
            ContentValues CV = new ContentValues();
            CV.put("idTarifa", T.idTarifa);
            CV.put("idOrigen", T.idOrigen);
            CV.put("idDestino", T.idDestino);
            CV.put("monto", T.monto);
            CV.put("mod", T.mod);
            filas.add(CV);
        }
        reemplazar("tarifa", filas);
    }

    /**
     * Adds or replaces the rows in one transaction.
     */
    void reemplazar(String tabla, ArrayList<ContentValues> filas) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues CV : filas) {
                // CONFLICT_REPLACE deletes the row with the same primary key and then inserts the
                // new one.
                db.insertWithOnConflict(tabla, null, CV, SQLiteDatabase.CONFLICT_REPLACE);
            }
            // Without this mark, endTransaction rolls back, so an exception in any insert leaves
            // the table as it was.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The fare from one zone to another, or null when there is none.
     */
    public Tarifa getTarifa(String idOrigen, String idDestino) {
        // If several rows share the same pair, only the first matching row is read.
        Cursor C = getReadableDatabase().rawQuery("SELECT monto FROM tarifa WHERE idOrigen = ? AND idDestino = ?", new String[]{idOrigen, idDestino});
        Tarifa T = null;
        if (C.moveToFirst()) {
            // The returned Tarifa holds only the ids and the amount; idTarifa and mod stay unset.
            T = new Tarifa();
            T.idOrigen = idOrigen;
            T.idDestino = idDestino;
            T.monto = C.getString(0);
        }
        C.close();
        return T;
    }

    /**
     * Zones whose name holds the text, by name.
     */
    public ArrayList<Zona> getZonasFiltro(String texto) {
        // For example, "mir" matches any name containing it in any position, and SQLite's LIKE
        // ignores ASCII case. An empty text matches every zone.
        Cursor C = getReadableDatabase().rawQuery("SELECT idLugar, lugar, mod FROM zona WHERE lugar LIKE ? ORDER BY lugar", new String[]{"%" + texto + "%"});
        ArrayList<Zona> zonas = new ArrayList<>();
        while (C.moveToNext()) {
            zonas.add(new Zona(C.getString(0), C.getString(1), C.getString(2)));
        }
        C.close();
        return zonas;
    }
}
