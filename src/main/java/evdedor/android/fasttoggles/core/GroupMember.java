package evdedor.android.fasttoggles.core;

import evdedor.android.fasttoggles.utils.ToggleState;

/**
 * One member of a group service's list: the state it applies, whether the previous state is
 * restored, and the parameter its service is run with. The last two arguments (enabled, parent id)
 * are taken for the XML's schema and not kept.
 */
public final class GroupMember
{
   public ToggleState state;
   public boolean restore;
   public int service_exec_param;

   public GroupMember(ToggleState state, boolean restore, int service_exec_param, boolean enabled, int parent_id)
   {
      this.state = state;
      this.restore = restore;
      this.service_exec_param = service_exec_param;
   }
}
