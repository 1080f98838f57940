/*
 * Final callback for a request: the parsed list or null, an error text, and a status, which is -1
 * for connection and empty-body failures.
 */
package com.sollerix.kimmilyoner.data;

import java.util.List;

public interface WebServiceClientListener {

        void dataReady(List<?> data,String error, double status);

}
