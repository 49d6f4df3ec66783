// Stand-in for Minecraft's GoalSelector: a mob's goals by priority; each tick the running ones that should stop are
// stopped, the ones that can start are started, and the running ones are ticked (every goal runs on its own).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoalSelector {
    private final List<Prioritized> goals = new ArrayList<>();
    private final Set<Goal> running = new HashSet<>();

    private record Prioritized(int priority, Goal goal) {
    }

    /** addGoal: a lower number goes first. */
    public void m_25352_(int priority, Goal goal) {
        goals.add(new Prioritized(priority, goal));
        goals.sort(Comparator.comparingInt(Prioritized::priority));
    }

    public void tick() {
        for (Prioritized entry : goals) {
            Goal goal = entry.goal();
            if (running.contains(goal) && !goal.m_8045_()) {
                goal.m_8041_();
                running.remove(goal);
            } else if (!running.contains(goal) && goal.m_8036_()) {
                goal.m_8056_();
                running.add(goal);
            }
        }
        for (Prioritized entry : goals) {
            if (running.contains(entry.goal())) {
                entry.goal().m_8037_();
            }
        }
    }
}
