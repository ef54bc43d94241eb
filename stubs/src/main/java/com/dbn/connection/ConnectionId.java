// Stand-in for DB Navigator's ConnectionId: the id of a DBN connection.
package com.dbn.connection;

public record ConnectionId(String id) {
}
