/*
 * A map stamp computed on demand: each toJson call runs collectStampData again and writes the
 * resulting map through mapWriter.
 */
package ir.dorravo.messaging.stamp;

import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import d6.Checks;

import ir.dorravo.utils.UtilsKt;

public abstract class DynamicStamp extends MapStamp {

    public void toJson(Moshi moshi, JsonWriter writer) {
        Checks.checkNotNullParameter(moshi, "moshi");
        Checks.checkNotNullParameter(writer, "writer");
        UtilsKt.mapWriter(moshi, writer, this.collectStampData());
    }
}
