/*
 * Holds one connectivity state: a type code and whether it is connected.
 */
package pk.brarira.custom

class ConnectionModel(val type: Int, val isConnected: Boolean)
