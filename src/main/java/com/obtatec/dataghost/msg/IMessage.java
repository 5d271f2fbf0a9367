package com.obtatec.dataghost.msg;

/**
 * Id of a message dispatched through ExDispatcher. The message enums implement it.
 */
public interface IMessage {
}
