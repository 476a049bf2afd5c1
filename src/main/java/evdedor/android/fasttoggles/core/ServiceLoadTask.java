/*
 * Builds the registry of toggle services in the background from an XML description, then brings
 * the widgets up to date. doInBackground holds the ServiceRegistry.services monitor while it
 * clears the map, creates each listed service by reflection, adds the app_status service, sets up
 * the app constructor, runs init on the entries and wakes threads waiting on that monitor. Its
 * finally block rebuilds each widget's temporary maps and settings intent even after a failed
 * load. onPostExecute then releases ServiceRegistry.lock if the UI thread holds it, asks for root
 * access, queues a REFRESH per widget and hands the count to the listeners. onCancelled only
 * releases the lock.
 */
package evdedor.android.fasttoggles.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.util.SparseArray;

import evdedor.android.fasttoggles.service.api.ResultCallback;
import evdedor.android.fasttoggles.service.api.RootAccess;
import evdedor.android.fasttoggles.service.api.ToggleService;
import evdedor.android.fasttoggles.settings.MessageType;
import evdedor.android.fasttoggles.settings.ServiceState;
import evdedor.android.fasttoggles.settings.Widget;
import evdedor.android.fasttoggles.utils.ButtonType;
import evdedor.android.fasttoggles.utils.ToggleIcons;
import evdedor.android.fasttoggles.utils.ToggleState;
import evdedor.android.fasttoggles.widget.WidgetSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loads the toggle services described in the service XML and refreshes the
 * widgets afterwards.
 */
final class ServiceLoadTask extends AsyncTask<Void, Integer, Integer> {

	/**
	 * Returns how many services were put into the registry; on an uncaught error it returns the
	 * count reached so far.
	 */
	protected final Integer doInBackground(Void... unused) {
		int recordss = 0;
		try {
			synchronized (ServiceRegistry.services) {
				DocumentBuilderFactory docfactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builderbean = docfactory
						.newDocumentBuilder();

				// Starting from an empty map means a reload drops any service the new XML no
				// longer lists.
				if (ServiceRegistry.services.size() > 0)
					ServiceRegistry.services.clear();

				ToggleIcons helper = new ToggleIcons();
				Class processHelperClass = helper.loadProcessHelper();
				Document dock = null;
				Class serviceClassLocal = null;
				// Without the process helper class nothing is parsed and 0 is returned, though the
				// widgets are still rebuilt in finally.
				if (processHelperClass != null) {
					Integer id = 0;
					String name = null;
					String time = null;
					Integer service_param = 0;
					Integer service_group_filter_id = 0;
					Integer service_group_order = 0;
					Integer service_group_parent = -1;
					ButtonType type = ButtonType.NORMAL_LOCK;
					ServiceRegistry.rootAccess = (RootAccess) processHelperClass
							.getConstructor().newInstance();
					dock = builderbean.parse(helper.openIconStream());
					Element element = dock.getDocumentElement();
					NodeList nodes = element.getElementsByTagName("service");
					ArrayList<String> packages = new ArrayList<String>();
					for (int i = 0; i < nodes.getLength(); i++) {
						try {
							Node dockNode = nodes.item(i);
							// A missing or non-numeric id attribute throws, and the catch below
							// drops just this element.
							id = Integer.valueOf(dockNode.getAttributes()
									.getNamedItem("id").getTextContent());
							// Values are reset per element so one service's settings never carry
							// into the next; the defaults are no name, param 0, group filter 0,
							// order 0, parent -1 and NORMAL_LOCK.
							name = null;
							time = null;
							service_param = 0;
							service_group_filter_id = 0;
							service_group_order = 0;
							service_group_parent = -1;
							type = ButtonType.NORMAL_LOCK;
							HashMap<Integer, GroupMember> params = new HashMap<Integer, GroupMember>(
									20);
							NodeList nl = dockNode.getChildNodes();
							if (nl.getLength() > 0) {
								for (int x = 0; x < nl.getLength(); x++) {
									Node n = nl.item(x);
									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("name")) {
										// Newlines are stripped and the text trimmed, as for every
										// value below; tag names are compared in lower case.
										name = n.getTextContent()
												.replace("\n", "").trim();
										serviceClassLocal = helper
												.loadService(name);
										// When the class can't be loaded, the remaining checks for
										// this child are skipped and the service is never built,
										// since construction needs a loaded class.
										if (serviceClassLocal == null)
											continue;
									}
									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("timeout_job"))
										time = n.getTextContent()
												.replace("\n", "").trim();
									// A non-numeric value here or in any integer tag below throws
									// and drops the whole service element.
									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("service_param"))
										service_param = Integer.valueOf(n
												.getTextContent()
												.replace("\n", "").trim());

									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("group_filter_id"))
										service_group_filter_id = Integer
												.valueOf(n.getTextContent()
														.replace("\n", "")
														.trim());
									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("group_order"))
										service_group_order = Integer
												.valueOf(n.getTextContent()
														.replace("\n", "")
														.trim());
									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("has_parent"))
										service_group_parent = Integer.valueOf(n
												.getTextContent()
												.replace("\n", "").trim());
									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("service_type")) {
										// Matching ignores case on the trimmed text; unknown text
										// leaves the type as it was, NORMAL_LOCK by default.
										if (ButtonType.GROUP
												.name()
												.equals(n.getTextContent()
														.replace("\n", "")
														.trim().toUpperCase())) {
											type = ButtonType.GROUP;
										} else if (ButtonType.NORMAL_LOCK
												.name()
												.equals(n.getTextContent()
														.replace("\n", "")
														.trim().toUpperCase())) {
											type = ButtonType.NORMAL_LOCK;
										} else if (ButtonType.NORMAL_NOT_LOCK
												.name()
												.equals(n.getTextContent()
														.replace("\n", "")
														.trim().toUpperCase())) {
											type = ButtonType.NORMAL_NOT_LOCK;
										} else if (ButtonType.VIEW_ONLY
												.name()
												.equals(n.getTextContent()
														.replace("\n", "")
														.trim().toUpperCase())) {
											type = ButtonType.VIEW_ONLY;
										}
									}

									if (n.getNodeType() == Element.ELEMENT_NODE
											&& n.getNodeName().toLowerCase()
													.equals("group_list")) {
										// Each service child of group_list becomes a GroupMember
										// keyed by its own id attribute; a repeated id replaces
										// the earlier member.
										NodeList groupNodes = n.getChildNodes();
										if ((groupNodes != null) && (groupNodes.getLength() > 0)) {
											for (int y = 0; y < groupNodes.getLength(); y++) {
												Node groupNode = groupNodes.item(y);
												if (groupNode.getNodeType() == Element.ELEMENT_NODE
														&& groupNode.getNodeName()
																.toLowerCase()
																.equals("service")) {

													NodeList memberNodes = groupNode
															.getChildNodes();
													GroupMember params_content = new GroupMember(
															null, false, 0,
															true, -1);
													if ((memberNodes != null)
															&& (memberNodes.getLength() > 0)) {
														for (int z = 0; z < memberNodes
																.getLength(); z++) {
															Node memberNode = memberNodes
																	.item(z);
															if (memberNode.getNodeName()
																	.toLowerCase()
																	.equals("enabled")) {
																// Text enabled gives ENABLED, executing gives
																// EXECUTING, and anything else, an empty tag
																// included, gives DISABLED.
																if (memberNode.getTextContent()
																		.replace(
																				"\n",
																				"")
																		.trim()
																		.toLowerCase()
																		.equals("enabled"))
																	params_content.state = ToggleState.ENABLED;
																else if (memberNode
																		.getTextContent()
																		.replace(
																				"\n",
																				"")
																		.trim()
																		.toLowerCase()
																		.equals("executing"))
																	params_content.state = ToggleState.EXECUTING;
																else
																	params_content.state = ToggleState.DISABLED;
															}
															if (memberNode.getNodeName()
																	.toLowerCase()
																	.equals("restore")) {
																// Only the exact lower-case text true sets restore;
																// True or yes set it false.
																if (memberNode.getTextContent()
																		.replace(
																				"\n",
																				"")
																		.trim()
																		.equals("true"))
																	params_content.restore = true;
																else
																	params_content.restore = false;
															}
															if (memberNode.getNodeName()
																	.toLowerCase()
																	.equals("service_param"))
																params_content.service_exec_param = Integer
																		.valueOf(memberNode
																				.getTextContent()
																				.replace(
																						"\n",
																						"")
																				.trim());
														}
													}

													params.put(
															Integer.valueOf(groupNode
																	.getAttributes()
																	.getNamedItem(
																			"id")
																	.getTextContent()),
															params_content);
												}
											}
										}

									}
								}
							}
							// The constructor is looked up by these seven parameter types in this
							// order; a service class without it throws here, is logged and is not
							// counted.
							if (name != null && serviceClassLocal != null) {
								try {
									ToggleService service = (ToggleService) serviceClassLocal
											.getConstructor(Context.class,
													Integer.class, String.class,
													String.class,
													ButtonType.class,
													HashMap.class, Integer.class)
											.newInstance(ServiceRegistry.getContext(),
													id, name, time, type,
													params, service_param);
									service.setGroupFilterId(service_group_filter_id);
									service.setGroupOrder(service_group_order);
									service.setParentId(service_group_parent);
									// A later element with the same id replaces the earlier
									// service in the map, yet both are counted, so two elements
									// with id 4 give a count of 2 and one entry.
									ServiceRegistry.services.put(id,
											service);
									recordss += 1;
									packages.add(service.getServicePurchaseId());
									packages.add(service.getServicePurchaseIdDetail());
								} catch (Exception e) {
									ServiceRegistry.getLogger().log(Level.SEVERE,
											"Error: " + e.getMessage(), e);
								}
							}

						} catch (Exception e) {
							ServiceRegistry.getLogger().log(Level.SEVERE,
									"Error: " + e.getMessage(), e);
						} finally {
							// Progress is published in finally so it advances even for a failed
							// element; after the third element it reports 3.
							publishProgress(i + 1);
						}
					}
					// Add the 'app_status' service
					char[] APP_STATUS_SERVICE_NAME = { 'a', 'p', 'p', '_', 's',
							't', 'a', 't', 'u', 's' };
					try {
						// app_status gets id -1, timeout text 5, type NORMAL_NOT_LOCK and no group
						// members, and is stored under the id it reports; a failure to load or
						// construct it is dropped without logging or counting.
						serviceClassLocal = helper
								.loadService(String.valueOf(
										APP_STATUS_SERVICE_NAME).toString());
						try {
							ToggleService service = (ToggleService) serviceClassLocal
									.getConstructor(Context.class, Integer.class,
											String.class, String.class,
											ButtonType.class, HashMap.class,
											Integer.class)
									.newInstance(ServiceRegistry.getContext(), -1,
											String.valueOf(
													APP_STATUS_SERVICE_NAME)
													.toString(), "5",
											ButtonType.NORMAL_NOT_LOCK,
											new HashMap<Integer, GroupMember>(),
											0);
							// Its group filter and order are -1, unlike the XML default of 0, and
							// no parent id is set here.
							service.setGroupFilterId(-1);
							service.setGroupOrder(-1);
							ServiceRegistry.services.put(service.getServiceId(), service);
							recordss += 1;
							packages.add(service.getServicePurchaseId());
						} catch (Exception e3) {
						}
					} catch (Exception e2) {
					}
					// If "app" or its constructor cannot be found, serviceConstructor keeps its
					// previous value, and that value is still handed to appLoader; the failure is
					// logged.
					try {
						ServiceRegistry.serviceClass = helper
								.findServiceClass("app");
						ServiceRegistry.serviceConstructor = ServiceRegistry.serviceClass
								.getConstructor(Integer.class, Intent.class,
										String.class, String.class,
										ApplicationInfo.class, Integer.class,
										Integer.class);
					} catch (Exception e) {
						ServiceRegistry.getLogger().log(Level.WARNING,
								"Warning: " + e.getMessage(), e);
					}
					// The helper cache is cleared only after the last class lookup through it.
					helper.clearCache();
					ServiceRegistry.appLoader.setConstructor(ServiceRegistry.serviceConstructor);

					// Services are initialised from the highest index down. A failing init is
					// logged, and the rest are still initialised.
					for (int i = ServiceRegistry.services.size() - 1; i >= 0; --i) {
						try {
							ToggleService temp = (ToggleService) ServiceRegistry.services.valueAt(i);
							// Null entries are skipped, and each service is initialised with two
							// null arguments.
							if (temp != null) {
								temp.init(null, null);
							}
						} catch (Exception ex) {
							ServiceRegistry.getLogger().log(Level.WARNING,
									"Warning: " + ex.getMessage(), ex);
						}
					}
					// This runs while the services monitor is still held, as notifyAll requires;
					// woken threads proceed once this block exits.
					ServiceRegistry.services.notifyAll();
				}
				return recordss;
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(),
					e);
			return recordss;
		} finally {
			// Runs on every exit from the try, the early return and the error return included, so
			// the widgets are rebuilt even when loading failed.
			try {
				List<Widget> widgets_active = ServiceRegistry.getSettings()
						.getWidgets();
				for (int z = 0; z < widgets_active.size(); z++) {
					// Each widget gets fresh containers for its cached parameters and URIs,
					// replacing whatever the previous load left.
					widgets_active.get(z).widget_params_tmp = new HashMap<Integer, String>(10);
					widgets_active.get(z).uris = new SparseArray<Uri>(60);
					widgets_active.get(z).params_uris = new SparseArray<String>(60);
					// Putting the widget id in the data URI makes each widget's intent differ
					// under Intent.filterEquals, so getBroadcast with request code 0 returns a
					// separate PendingIntent per widget instead of reusing one.
					Intent active = new Intent("action_pending_settings",
							Uri.parse(String.valueOf(widgets_active.get(z).widget_id)),
							ServiceRegistry.getContext(), WidgetSwitch.class);
					active.putExtra("widget_id", widgets_active.get(z).widget_id);
					widgets_active.get(z).action_settings = PendingIntent
							.getBroadcast(ServiceRegistry.getContext(), 0,
									active, 0);
					ServiceRegistry.getSettings().getWidgetManager().refreshWidget(
							widgets_active.get(z), true, false);
				}

			} catch (Exception ex) {
				ServiceRegistry.getLogger().log(Level.SEVERE,
						"Error: " + ex.getMessage(), ex);
			}
			System.gc();
		}
	}

	/**
	 * Runs on the UI thread after doInBackground, including when it returned 0.
	 */
	protected final void onPostExecute(Integer result) {
		try {
			// The lock is released only when this thread holds it, since unlock from a thread that
			// doesn't hold it throws IllegalMonitorStateException.
			if (ServiceRegistry.lock.isLocked() && ServiceRegistry.lock.isHeldByCurrentThread()) {
				ServiceRegistry.lock.unlock();
			}
			ServiceRegistry.requestRootAccess();
			// Widget -1 is refreshed before the per-widget REFRESH messages are queued.
			ServiceRegistry.getSettings().getWidgetManager().refreshWidget(ServiceRegistry.getSettings().getWidget(-1), true, true);
			List<Widget> widgets_active = ServiceRegistry.getSettings()
					.getWidgets();
			for (int z = 0; z < widgets_active.size(); z++) {
				// One REFRESH message is sent per widget.
				Message msg = new Message();
				ServiceState state = new ServiceState();
				state.widgetId = widgets_active.get(z).widget_id;
				state.serviceId = -1;
				state.kind = MessageType.REFRESH;
				state.status = ToggleState.NULL;
				msg.obj = state;
				ServiceRegistry.getSettings().getHandler().sendMessage(msg);
			}
			// The notification is updated unless the setting is stored as false; a missing setting
			// counts as enabled.
			if(ServiceRegistry.getSettings().get("notification_settings_enabled",true))
				ServiceRegistry.getSettings().updateNotification();
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(),
					e);
		} finally {
			// Listeners get the count in finally, so they hear it even if the refresh above threw;
			// null entries are skipped.
			for(ResultCallback listener : (HashSet<ResultCallback>) ServiceRegistry.listeners)
				if (listener != null)
					listener.onResult(result);
		}
	}

	/**
	 * A cancelled load only releases the registry lock: no REFRESH messages are sent and listeners
	 * get no result.
	 */
	protected final void onCancelled(Integer result) {
		super.onCancelled(result);
		try {
			if (ServiceRegistry.lock.isLocked() && ServiceRegistry.lock.isHeldByCurrentThread()) {
				ServiceRegistry.lock.unlock();
			}
		} catch (Exception e) {
			ServiceRegistry.getLogger().log(Level.SEVERE, "Error: " + e.getMessage(),
					e);
		}
	}

}
