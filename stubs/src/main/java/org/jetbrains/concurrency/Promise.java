// Stand-in for JetBrains' org.jetbrains.concurrency.Promise: the result of an asynchronous operation.
package org.jetbrains.concurrency;

public interface Promise<T> {
}
