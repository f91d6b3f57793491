/*
 * Checked exception, with no fields, that IAsyncTokenAction.doAction declares it can throw.
 */
package com.lormevio.nets;

public class AsyncTokenActionCancelException extends Exception {
}
