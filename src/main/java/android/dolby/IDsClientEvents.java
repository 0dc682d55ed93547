/*
 * An empty interface with no methods; DsClient.setEventListener takes it as its argument.
 */
package android.dolby;

public interface IDsClientEvents
{
 }
