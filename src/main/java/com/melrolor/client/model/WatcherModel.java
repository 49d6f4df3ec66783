/*
 * Poses a player-shaped model each frame from the entity's own sampled motion, not only from the
 * swing values passed in. The animation method keeps one MotionMemory per entity in a weak map.
 * sampleMotion updates it at most once per tick value, and the method then eases the movement,
 * sprint and head values toward their targets. The smoothed phase and amount go to the parent
 * animation, and breathing, lean and item arm poses are layered on top. copyOverlays has to run
 * last so the outer layer parts pick up the final rotations.
 */
package com.melrolor.client.model;

import com.melrolor.entity.WatcherEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;

public final class WatcherModel extends PlayerModel<WatcherEntity> {
  public static final ModelLayerLocation LAYER = new ModelLayerLocation(
      new ResourceLocation("the_world_remembers", "watcher"), "main");

  /**
   * Weak keys drop an entry once the entity is no longer referenced elsewhere. Only the animation
   * method reads or writes this map, so smoothing state is kept per entity rather than per model.
   */
  private final Map<WatcherEntity, MotionMemory> motionMemory = new WeakHashMap<>();

  public WatcherModel(ModelPart root) {
    super(root, false);
  }

  public static LayerDefinition createBodyLayer() {
    MeshDefinition mesh = PlayerModel.m_170825_(CubeDeformation.f_171458_, false);
    // The 64x64 texture size matches the standard player skin layout that the renderer's skin
    // lookup supplies.
    return LayerDefinition.m_171565_(mesh, 64, 64);
  }

  @Override
  public void m_6973_(WatcherEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
      float netHeadYaw, float headPitch) {
    this.f_102817_ = entity.m_6047_();
    // Both hand poses are stored before the parent animation call, which reads them when it poses
    // the arms.
    this.f_102816_ = poseFor(entity, InteractionHand.MAIN_HAND);
    this.f_102815_ = poseFor(entity, InteractionHand.OFF_HAND);
    // Yaw is wrapped into -180..180 before clamping, so 300 becomes -60 and then clamps to -58
    // rather than 58.
    float safeHeadYaw = Mth.m_14036_(Mth.m_14177_(netHeadYaw), -58.0F, 58.0F);
    float safeHeadPitch = Mth.m_14036_(headPitch, -60.0F, 60.0F);

    // The first sighting seeds the memory with the current position, tick and clamped head angles,
    // so the first frame neither eases in from zero nor reports a jump in position.
    MotionMemory memory = motionMemory.computeIfAbsent(entity,
        ignored -> new MotionMemory(entity.m_20185_(), entity.m_20189_(), entity.f_19797_, safeHeadYaw, safeHeadPitch));
    sampleMotion(entity, memory);

    // Movement needs both the entity's moving flag and a sampled speed above 0.012 per tick. For
    // example, a speed of 0.1 gives a target of 0.425, while 0.03 gives 0.1275, which is raised to
    // the 0.18 floor.
    float movementTarget = entity.isMovingForAnimation() && memory.observedSpeed > 0.012F
        ? Mth.m_14036_(memory.observedSpeed * 4.25F, 0.18F, 1.0F)
        : 0.0F;
    // Blending in takes 0.38 of the remaining gap per call and blending out takes 0.58, so
    // stopping settles faster than starting.
    float movementEase = movementTarget > memory.movementBlend ? 0.38F : 0.58F;
    memory.movementBlend += (movementTarget - memory.movementBlend) * movementEase;
    // Snapping the small remainder to zero lets the later 0.08 and 0.02 thresholds switch cleanly
    // instead of trailing a tiny tail.
    if (movementTarget == 0.0F && memory.movementBlend < 0.018F) {
      memory.movementBlend = 0.0F;
    }

    float sprintTarget = movementTarget > 0.0F && entity.m_20142_() ? 1.0F : 0.0F;
    memory.sprintBlend += (sprintTarget - memory.sprintBlend) * 0.28F;

    // The yaw difference is wrapped before easing so the head turns the short way across the ±180
    // seam.
    memory.headYaw += Mth.m_14177_(safeHeadYaw - memory.headYaw) * 0.32F;
    memory.headPitch += (safeHeadPitch - memory.headPitch) * 0.30F;

    // This is the fraction of the current tick, clamped to 0..1. The phase extrapolates the last
    // sampled stride by that fraction so the legs keep moving smoothly between samples.
    float partialTick = Mth.m_14036_(ageInTicks - entity.f_19797_, 0.0F, 1.0F);
    float phase = memory.walkPhase + strideRate(entity, memory.observedSpeed) * partialTick;
    float vanillaAmount = Mth.m_14036_(limbSwingAmount, 0.0F, 1.0F);
    // The amount is the larger of the supplied amount and a speed-derived one, faded by
    // movementBlend. For example, a speed of 0.2 gives 0.76, and with a blend of 0.5 the result is
    // 0.38.
    float actualAmount = memory.movementBlend * Math.max(vanillaAmount,
        Mth.m_14036_(memory.observedSpeed * 3.8F, 0.0F, 1.0F));

    // The parent receives the smoothed phase, amount and head angles instead of the raw arguments,
    // and every adjustment below builds on the rotations it leaves.
    super.m_6973_(entity, phase, actualAmount, ageInTicks, memory.headYaw, memory.headPitch);

    // Keep the body gently alive when stationary.
    float breath = Mth.m_14031_(ageInTicks * 0.078F + memory.idleOffset) * 0.014F;
    // Two of the body's rotation components are zeroed so the offsets below start from a known
    // value.
    this.f_102810_.f_104204_ = 0.0F;
    this.f_102810_.f_104205_ = 0.0F;
    // Idle breathing applies only when the entity is nearly still, is not using an item and the
    // model value checked here is below 0.05.
    if (memory.movementBlend < 0.08F && !entity.m_6117_() && this.f_102608_ < 0.05F) {
      this.f_102811_.f_104203_ += breath;
      this.f_102812_.f_104203_ -= breath;
      this.f_102811_.f_104205_ += 0.018F + breath * 0.28F;
      this.f_102812_.f_104205_ -= 0.018F + breath * 0.28F;
    }
    if (memory.movementBlend > 0.02F) {
      float strideSway = Mth.m_14031_(phase * 0.5F) * 0.022F * memory.movementBlend;
      // The strafe lean shrinks while sprinting. With a ratio of 1, full sprint and full blend it
      // is 1 × (0.052 − 0.018) × 1 = 0.034.
      float strafeLean = Mth.m_14036_(memory.lateralRatio, -1.0F, 1.0F)
          * (0.052F - memory.sprintBlend * 0.018F) * memory.movementBlend;
      this.f_102808_.f_104204_ -= strideSway * 0.18F;
      this.f_102808_.f_104205_ += strafeLean * 0.28F;

      this.f_102811_.f_104205_ -= strafeLean * 0.35F;
      this.f_102812_.f_104205_ -= strafeLean * 0.35F;
      this.f_102813_.f_104205_ += strafeLean * 0.18F;
      this.f_102814_.f_104205_ += strafeLean * 0.18F;

      float runLean = 0.075F * memory.sprintBlend;
      this.f_102808_.f_104203_ -= runLean * 0.18F;
      this.f_102811_.f_104203_ -= runLean * 0.12F;
      this.f_102812_.f_104203_ -= runLean * 0.12F;
    }

    ItemStack used = entity.m_21211_();
    // Applies only while the used item's animation is eating or drinking, and it overrides the arm
    // rotation set by the parent.
    if (entity.m_6117_() && (used.m_41780_() == UseAnim.EAT || used.m_41780_() == UseAnim.DRINK)) {
      boolean main = entity.m_7655_() == InteractionHand.MAIN_HAND;
      // Tilt the using arm toward the face while eating/drinking.
      ModelPart arm = main ? this.f_102811_ : this.f_102812_;
      arm.f_104203_ = -1.28F + Mth.m_14031_(ageInTicks * 0.75F) * 0.08F;
      arm.f_104204_ = main ? -0.24F : 0.24F;
    }
    // These two item checks assign arm rotations directly, so their order matters. The second
    // check runs later and overwrites any field it shares with the eating and first item branches.
    if (entity.m_21205_().m_150930_(Items.f_42523_) && !entity.m_6117_()) {
      this.f_102811_.f_104203_ = -0.72F + Mth.m_14031_(ageInTicks * 0.06F) * 0.025F;
      this.f_102811_.f_104204_ = -0.16F;
    }
    if (entity.m_21205_().m_150930_(Items.f_42676_) || entity.m_21205_().m_150930_(Items.f_42573_)) {
      this.f_102811_.f_104203_ = -0.82F;
      this.f_102812_.f_104203_ = -0.82F;
      this.f_102811_.f_104204_ = -0.38F;
      this.f_102812_.f_104204_ = 0.38F;
    }

    // Runs after every rotation change so the overlay parts copy the final values.
    copyOverlays();
  }

  /**
   * Calls within one tick value return early, so the walk phase advances per tick and not per
   * rendered frame.
   */
  private static void sampleMotion(WatcherEntity entity, MotionMemory memory) {
    if (entity.f_19797_ == memory.sampleTick) {
      return;
    }
    // The elapsed count is forced to at least 1, so a tick counter that went backwards still
    // divides safely.
    int elapsed = Math.max(1, entity.f_19797_ - memory.sampleTick);
    double dx = entity.m_20185_() - memory.lastX;
    double dz = entity.m_20189_() - memory.lastZ;
    float distancePerTick = (float) Math.sqrt(dx * dx + dz * dz) / elapsed;
    // Implausibly large jumps (e.g. teleports) count as standing still.
    memory.observedSpeed = distancePerTick > 0.85F ? 0.0F : distancePerTick;
    if (memory.observedSpeed > 0.0001F) {
      // Degrees are converted to radians. The projection onto (cos, sin) gives sideways movement,
      // so pure movement along that axis yields a ratio of 1.
      float yaw = entity.f_20883_ * 0.017453292F;
      float rightX = Mth.m_14089_(yaw);
      float rightZ = Mth.m_14031_(yaw);
      float lateral = (float) ((dx * rightX + dz * rightZ) / elapsed);
      memory.lateralRatio = Mth.m_14036_(lateral / memory.observedSpeed, -1.0F, 1.0F);
    } else {
      // With no movement the ratio decays: 1 becomes 0.45, then 0.2025.
      memory.lateralRatio *= 0.45F;
    }
    // The phase advances by the stride rate for every elapsed tick, matching the per-tick
    // extrapolation in the animation method.
    memory.walkPhase += strideRate(entity, memory.observedSpeed) * elapsed;
    memory.lastX = entity.m_20185_();
    memory.lastZ = entity.m_20189_();
    memory.sampleTick = entity.f_19797_;
  }

  private static float strideRate(WatcherEntity entity, float observedSpeed) {
    // Stride rate scales with horizontal speed, with a higher cap while sprinting.
    float distanceScale = entity.m_20142_() ? 5.8F : 5.2F;
    // Walking at 0.2 gives 1.04. Sprinting at 0.3 would give 1.74, but it is capped at 1.55.
    return Mth.m_14036_(observedSpeed * distanceScale, 0.0F, entity.m_20142_() ? 1.55F : 1.30F);
  }

  private void copyOverlays() {
    this.f_102809_.m_104315_(this.f_102808_);
    this.f_103378_.m_104315_(this.f_102810_);
    this.f_103375_.m_104315_(this.f_102811_);
    this.f_103374_.m_104315_(this.f_102812_);
    this.f_103377_.m_104315_(this.f_102813_);
    this.f_103376_.m_104315_(this.f_102814_);
  }

  /**
   * An empty hand gets EMPTY. The hand currently in use gets a pose mapped from its use animation,
   * and any other held item gets ITEM.
   */
  private HumanoidModel.ArmPose poseFor(WatcherEntity entity, InteractionHand hand) {
    ItemStack stack = hand == InteractionHand.MAIN_HAND ? entity.m_21205_() : entity.m_21206_();
    if (stack.m_41619_()) {
      return HumanoidModel.ArmPose.EMPTY;
    }
    if (entity.m_6117_() && entity.m_7655_() == hand) {
      return switch (stack.m_41780_()) {
        case BLOCK -> HumanoidModel.ArmPose.BLOCK;
        case BOW -> HumanoidModel.ArmPose.BOW_AND_ARROW;
        case SPEAR -> HumanoidModel.ArmPose.THROW_SPEAR;
        case CROSSBOW -> HumanoidModel.ArmPose.CROSSBOW_CHARGE;
        case SPYGLASS -> HumanoidModel.ArmPose.SPYGLASS;
        case TOOT_HORN -> HumanoidModel.ArmPose.TOOT_HORN;
        case BRUSH -> HumanoidModel.ArmPose.BRUSH;
        default -> HumanoidModel.ArmPose.ITEM;
      };
    }
    return HumanoidModel.ArmPose.ITEM;
  }

  /**
   * Holds the eased blends and head angles carried between frames, plus the position and tick of
   * the last motion sample.
   */
  private static final class MotionMemory {
    private float movementBlend;
    private float sprintBlend;
    private float headYaw;
    private float headPitch;
    private float walkPhase;
    private float observedSpeed;
    private float lateralRatio;
    private double lastX;
    private double lastZ;
    private int sampleTick;
    private final float idleOffset;

    private MotionMemory(double x, double z, int sampleTick, float headYaw, float headPitch) {
      this.lastX = x;
      this.lastZ = z;
      this.sampleTick = sampleTick;
      this.headYaw = headYaw;
      this.headPitch = headPitch;
      // The low five bits of the first tick, times 0.19, give an offset of 0..5.89, so entities
      // first seen on different ticks breathe out of step.
      this.idleOffset = (sampleTick & 31) * 0.19F;
    }
  }
}
