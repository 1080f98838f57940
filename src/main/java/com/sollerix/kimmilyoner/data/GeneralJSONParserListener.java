/*
 * Callback for parse results: the list or null, an error text, and a status value.
 */
package com.sollerix.kimmilyoner.data;

import java.util.List;

public interface GeneralJSONParserListener {

        void dataReady(List<?> data,String error, double status);

}
