/*
 * A list stamp computed on demand: each toJson call runs collectStampData again and writes the
 * result as a list through listWriter.
 */
package ir.dorravo.messaging.stamp;

import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;

import d6.Checks;

import ir.dorravo.utils.UtilsKt;

public abstract class DynamicListStamp extends ListStamp {
    public void toJson(Moshi moshi, JsonWriter writer) {
        Checks.checkNotNullParameter(moshi, "moshi");
        Checks.checkNotNullParameter(writer, "writer");
        UtilsKt.listWriter(moshi, writer, this.collectStampData());
    }
}
