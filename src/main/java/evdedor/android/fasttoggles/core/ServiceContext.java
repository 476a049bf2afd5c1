package evdedor.android.fasttoggles.core;

/**
 * What a service is initialised with beside the billing helper; the loader passes none.
 */
public final class ServiceContext
{
}
