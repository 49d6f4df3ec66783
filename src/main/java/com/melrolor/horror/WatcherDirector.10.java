package com.melrolor.horror;
import com.melrolor.entity.WatcherEntity;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

public final class WatcherDirector {

	private static boolean openNearbyAccess(ServerLevel level, ServerPlayer player) {
		List<BlockPos> accessBlocks = nearbyBlocks(level, player.m_20183_(), 14, state -> {
			return state.m_61138_(BlockStateProperties.f_61446_) && !state.m_61143_(BlockStateProperties.f_61446_);
		});
		if (accessBlocks.isEmpty()) {
			return false;
		}

		int openCount = Math.min(accessBlocks.size(), 1 + level.f_46441_.m_188503_(3));
		for (int i = 0; i < openCount; i++) {
			BlockPos pos = accessBlocks.remove(level.f_46441_.m_188503_(accessBlocks.size()));
			BlockState state = level.m_8055_(pos);
			level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, true), 3);
			level.m_5594_(null, pos, accessSound(state, true), SoundSource.BLOCKS, 1.0F, 0.75F + level.f_46441_.m_188501_() * 0.2F);
		}
		return true;
	}

	private static boolean extinguishNearbyLights(ServerLevel level, ServerPlayer player) {
		List<BlockPos> lights = nearbyBlocks(level, player.m_20183_(), 18, state -> {
			String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
			return state.m_61138_(BlockStateProperties.f_61443_)
					&& state.m_61143_(BlockStateProperties.f_61443_)
					&& (path.contains("campfire") || path.contains("candle"));
		});
		if (lights.isEmpty()) {
			return false;
		}

		int count = Math.min(lights.size(), 1 + level.f_46441_.m_188503_(3));
		for (int i = 0; i < count; i++) {
			BlockPos pos = lights.remove(level.f_46441_.m_188503_(lights.size()));
			BlockState state = level.m_8055_(pos);
			level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61443_, false), 3);
			level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.8F, 0.7F);
		}
		return true;
	}

	private static boolean disturbVegetation(ServerLevel level, ServerPlayer player) {
		List<BlockPos> plants = nearbyBlocks(level, player.m_20183_(), 18, state -> {
			String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
			return path.endsWith("_sapling")
					|| path.endsWith("_flower")
					|| path.endsWith("_mushroom")
					|| path.equals("dandelion")
					|| path.equals("poppy")
					|| path.equals("grass")
					|| path.equals("fern");
		});
		if (plants.isEmpty()) {
			return false;
		}

		int count = Math.min(plants.size(), 2 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			level.m_46961_(plants.remove(level.f_46441_.m_188503_(plants.size())), false);
		}
		return true;
	}

	private static boolean stealFurnaceFuel(ServerLevel level, ServerPlayer player, Memory memory) {
		List<BlockPos> furnaces = nearbyBlocks(level, player.m_20183_(), 14, state -> {
			return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().contains("furnace");
		});
		for (BlockPos pos : furnaces) {
			if (!(level.m_7702_(pos) instanceof AbstractFurnaceBlockEntity furnace)) {
				continue;
			}

			// slot 1 holds the fuel
			ItemStack fuel = furnace.m_8020_(1);
			if (fuel.m_41619_()) {
				continue;
			}

			memory.stolenItems.add(fuel.m_41620_(1).m_41777_());
			furnace.m_6596_();
			level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
			level.m_5594_(null, pos, SoundEvents.f_11907_, SoundSource.BLOCKS, 0.9F, 0.45F);
			return true;
		}
		return false;
	}

	private static boolean stealNearbyOre(ServerLevel level, ServerPlayer player) {
		List<BlockPos> ores = nearbyBlocks(level, player.m_20183_(), 18, state -> {
			return state.m_204336_(BlockTags.f_144262_)
					|| state.m_204336_(BlockTags.f_144258_)
					|| state.m_204336_(BlockTags.f_144264_)
					|| state.m_204336_(BlockTags.f_13043_)
					|| state.m_204336_(BlockTags.f_144260_)
					|| state.m_204336_(BlockTags.f_144261_)
					|| state.m_204336_(BlockTags.f_144259_)
					|| state.m_204336_(BlockTags.f_144263_);
		});
		if (ores.isEmpty()) {
			return false;
		}

		BlockPos pos = ores.get(level.f_46441_.m_188503_(ores.size()));
		String resourcePath = BuiltInRegistries.f_256975_.m_7981_(level.m_8055_(pos).m_60734_()).m_135815_();
		BlockState replacement = resourcePath.startsWith("deepslate_")
				? Blocks.f_152550_.m_49966_()
				: Blocks.f_50069_.m_49966_();
		level.m_7731_(pos, replacement, 3);
		level.m_5594_(null, pos, SoundEvents.f_12442_, SoundSource.BLOCKS, 0.35F, 0.55F);
		return true;
	}

	private static boolean leaveCaveMarks(ServerLevel level, ServerPlayer player) {
		List<BlockPos> possibleMarkers = nearbyBlocks(level, player.m_20183_(), 12, state -> {
			return state.m_60713_(Blocks.f_50069_) || state.m_60713_(Blocks.f_152550_);
		});
		if (possibleMarkers.isEmpty()) {
			return false;
		}

		int count = Math.min(possibleMarkers.size(), 2 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			BlockPos pos = possibleMarkers.remove(level.f_46441_.m_188503_(possibleMarkers.size()));
			BlockState replacement = level.m_8055_(pos).m_60713_(Blocks.f_152550_)
					? Blocks.f_152551_.m_49966_()
					: Blocks.f_50652_.m_49966_();
			level.m_7731_(pos, replacement, 3);
		}
		return true;
	}

	private static boolean releaseBats(ServerLevel level, ServerPlayer player) {
		int spawned = 0;
		for (int attempt = 0; attempt < 18 && spawned < 2 + level.f_46441_.m_188503_(3); attempt++) {
			BlockPos pos = player.m_20183_().m_7918_(level.f_46441_.m_188503_(15) - 7, level.f_46441_.m_188503_(7) - 2, level.f_46441_.m_188503_(15) - 7);
			if (!level.m_8055_(pos).m_60795_()) {
				continue;
			}

			Bat bat = EntityType.f_20549_.m_20615_(level);
			if (bat != null) {
				bat.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, level.f_46441_.m_188501_() * 360.0F, 0.0F);
				if (level.m_7967_(bat)) {
					spawned++;
				}
			}
		}
		return spawned > 0;
	}

	private static boolean ringNearbyBell(ServerLevel level, ServerPlayer player) {
		List<BlockPos> bells = nearbyBlocks(level, player.m_20183_(), 32, state -> {
			return BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_().equals("bell");
		});
		if (bells.isEmpty()) {
			return false;
		}

		BlockPos pos = bells.get(level.f_46441_.m_188503_(bells.size()));
		level.m_5594_(null, pos, SoundEvents.f_11699_, SoundSource.BLOCKS, 2.0F, 0.72F);
		return true;
	}

	private static boolean closeNearbyAccess(ServerLevel level, ServerPlayer player) {
		List<BlockPos> openBlocks = nearbyBlocks(level, player.m_20183_(), 16, state -> {
			return state.m_61138_(BlockStateProperties.f_61446_) && state.m_61143_(BlockStateProperties.f_61446_);
		});
		if (openBlocks.isEmpty()) {
			return false;
		}

		int count = Math.min(openBlocks.size(), 1 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			BlockPos pos = openBlocks.remove(level.f_46441_.m_188503_(openBlocks.size()));
			BlockState state = level.m_8055_(pos);
			level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61446_, false), 3);
			level.m_5594_(null, pos, accessSound(state, false), SoundSource.BLOCKS, 0.9F, 0.62F);
		}
		return true;
	}

	private static SoundEvent accessSound(BlockState state, boolean opening) {
		String path = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).m_135815_();
		if (path.contains("iron_door")) {
			return opening ? SoundEvents.f_12056_ : SoundEvents.f_12055_;
		}
		if (path.contains("iron_trapdoor")) {
			return opening ? SoundEvents.f_12012_ : SoundEvents.f_12011_;
		}
		if (path.contains("trapdoor")) {
			return opening ? SoundEvents.f_12629_ : SoundEvents.f_12628_;
		}
		if (path.contains("fence_gate")) {
			return opening ? SoundEvents.f_11873_ : SoundEvents.f_11872_;
		}
		return opening ? SoundEvents.f_12627_ : SoundEvents.f_12626_;
	}

	private static boolean toggleNearbyRedstone(ServerLevel level, ServerPlayer player) {
		List<BlockPos> redblocks = nearbyBlocks(level, player.m_20183_(), 16, state -> {
			return state.m_61138_(BlockStateProperties.f_61448_);
		});
		if (redblocks.isEmpty()) {
			return false;
		}

		BlockPos pos = redblocks.get(level.f_46441_.m_188503_(redblocks.size()));
		BlockState state = level.m_8055_(pos);
		boolean powered = !state.m_61143_(BlockStateProperties.f_61448_);
		level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, powered), 3);
		level.m_5594_(null, pos, powered ? SoundEvents.f_12088_ : SoundEvents.f_12443_, SoundSource.BLOCKS, 0.8F, powered ? 0.58F : 0.48F);
		return true;
	}

	private static boolean corruptNearbyBlocks(ServerLevel level, ServerPlayer player) {
		List<BlockPos> candidates = nearbyBlocks(level, player.m_20183_(), 14, state -> {
			return state.m_60713_(Blocks.f_50069_)
					|| state.m_60713_(Blocks.f_50652_)
					|| state.m_60713_(Blocks.f_50222_)
					|| state.m_60713_(Blocks.f_50493_)
					|| state.m_60713_(Blocks.f_50440_)
					|| state.m_60713_(Blocks.f_50705_);
		});
		if (candidates.isEmpty()) {
			return false;
		}

		int count = Math.min(candidates.size(), 1 + level.f_46441_.m_188503_(4));
		for (int i = 0; i < count; i++) {
			BlockPos pos = candidates.remove(level.f_46441_.m_188503_(candidates.size()));
			BlockState current = level.m_8055_(pos);
			BlockState replacement = current.m_60713_(Blocks.f_50069_) ? Blocks.f_50334_.m_49966_()
					: current.m_60713_(Blocks.f_50652_) ? Blocks.f_50079_.m_49966_()
							: current.m_60713_(Blocks.f_50222_) ? Blocks.f_50224_.m_49966_()
									: current.m_60713_(Blocks.f_50440_) ? Blocks.f_50493_.m_49966_()
											: current.m_60713_(Blocks.f_50705_) ? Blocks.f_50741_.m_49966_() : Blocks.f_50546_.m_49966_();
			level.m_7731_(pos, replacement, 3);
		}
		return true;
	}

	private static boolean returnStolenItem(ServerLevel level, ServerPlayer player, Memory memory) {
		if (memory.stolenItems.isEmpty()) {
			return false;
		}

		ItemStack stack = memory.stolenItems.remove(level.f_46441_.m_188503_(memory.stolenItems.size()));
		// horizontal offset only; the item is dropped at the player's height
		Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82542_(4.5D, 0.0D, 4.5D));
		ItemEntity item = new ItemEntity(level, behind.f_82479_, player.m_20186_() + 0.3D, behind.f_82481_, stack.m_41777_());
		item.m_32010_(40);
		item.m_6593_(Component.m_237113_("you checked here already"));
		item.m_20340_(false);
		return level.m_7967_(item);
	}

	private static boolean renameInventoryItem(ServerPlayer player) {
		List<Integer> slots = new ArrayList<>();
		for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
			ItemStack stack = player.m_150109_().m_8020_(i);
			if (!stack.m_41619_() && !stack.m_150930_(Items.f_42614_) && !stack.m_150930_(Items.f_42615_)) {
				slots.add(i);
			}
		}
		if (slots.isEmpty()) {
			return false;
		}

		String[] names = {
				"not yours", "returned", "i remember this", "taken from the other chest",
				"you had two", "found behind you", "already used", "localhost was here",
				"do not put this back", "the count is wrong", "borrowed", "proof"
		};
		ItemStack stack = player.m_150109_().m_8020_(slots.get(player.m_217043_().m_188503_(slots.size())));
		stack.m_41714_(Component.m_237113_(names[player.m_217043_().m_188503_(names.length)]));
		player.m_150109_().m_6596_();
		return true;
	}

	private static boolean shuffleHotbar(ServerPlayer player) {
		List<Integer> filled = new ArrayList<>();
		for (int i = 0; i < 9; i++) {
			if (!player.m_150109_().m_8020_(i).m_41619_()) {
				filled.add(i);
			}
		}
		if (filled.size() < 2) {
			return false;
		}

		int firstSlot = filled.remove(player.m_217043_().m_188503_(filled.size()));
		int secondSlot = filled.get(player.m_217043_().m_188503_(filled.size()));
		ItemStack first = player.m_150109_().m_8020_(firstSlot);
		ItemStack second = player.m_150109_().m_8020_(secondSlot);
		player.m_150109_().m_6836_(firstSlot, second);
		player.m_150109_().m_6836_(secondSlot, first);
		player.m_150109_().m_6596_();
		return true;
	}

	private static boolean sendFakeDeathMessage(ServerLevel level, ServerPlayer target) {
		List<ServerPlayer> others = level.m_6907_().stream()
				.filter(player -> !player.m_20148_().equals(target.m_20148_()))
				.toList();
		String name = others.isEmpty()
				? target.m_36316_().getName()
				: others.get(level.f_46441_.m_188503_(others.size())).m_36316_().getName();
		String[] templates = {
				" was slain by localhost",
				" tried to leave the world",
				" disappeared",
				" discovered who was watching",
				" was removed by localhost",
				" suffocated in a wall that was not there"
		};
		target.m_213846_(Component.m_237113_(name + templates[level.f_46441_.m_188503_(templates.length)]).m_130940_(ChatFormatting.RED));
		return true;
	}

	private static boolean sendFakeAdvancement(ServerPlayer player) {
		String[] titles = {
				"This World Is Occupied", "Someone Else's Save", "Uninvited Guest",
				"You Were Observed", "False Memory", "Already Completed",
				"Return To Sender", "Second Player"
		};
		String title = titles[player.m_217043_().m_188503_(titles.length)];
		Component details = Component.m_237113_(title)
				.m_130940_(ChatFormatting.GREEN)
				.m_7220_(Component.m_237113_("\nlocalhost recorded this first").m_130940_(ChatFormatting.GRAY));
		Component fake = Component.m_237113_("[" + title + "]")
				.m_130938_(style -> style.m_131140_(ChatFormatting.GREEN)
						.m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, details)));
		player.m_213846_(Component.m_237110_("chat.type.advancement.task", player.m_5446_(), fake));
		return true;
	}

	private static boolean silentLightning(ServerLevel level, ServerPlayer player) {
		LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
		if (bolt == null) {
			return false;
		}

		double angle = level.f_46441_.m_188500_() * Math.PI * 2.0D;
		double distance = 12.0D + level.f_46441_.m_188500_() * 18.0D;
		int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
		int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
		int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, x, z);
		bolt.m_20219_(Vec3.m_82539_(new BlockPos(x, y, z)));
		bolt.m_20874_(true);
		return level.m_7967_(bolt);
	}

	private static boolean makeNearbyMobsStare(ServerLevel level, ServerPlayer player) {
		List<Mob> mobs = level.m_6443_(Mob.class,
				player.m_20191_().m_82400_(28.0D), mob -> !(mob instanceof WatcherEntity));
		if (mobs.isEmpty()) {
			return false;
		}

		for (Mob mob : mobs) {
			mob.m_21563_().m_24960_(player, 180.0F, 180.0F);
		}
		return true;
	}

	private static boolean buildSurfaceMarker(ServerLevel level, ServerPlayer player, Memory memory) {
		// prefer a block the director has taken from the player
		BlockState material = Blocks.f_50505_.m_49966_();
		for (ItemStack stolen : memory.stolenItems) {
			if (stolen.m_41720_() instanceof BlockItem blockItem) {
				material = blockItem.m_40614_().m_49966_();
				break;
			}
		}

		Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82542_(7.0D, 0.0D, 7.0D));
		BlockPos base = BlockPos.m_274446_(behind);
		for (int y = 3; y >= -4; y--) {
			BlockPos pos = base.m_7918_(0, y, 0);
			if (level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP)) {
				level.m_7731_(pos, material, 3);
				if (level.m_8055_(pos.m_7494_()).m_60795_()) {
					level.m_7731_(pos.m_7494_(), material, 3);
				}
				if (level.m_8055_(pos.m_6630_(2)).m_60795_()) {
					level.m_7731_(pos.m_6630_(2), Blocks.f_50095_.m_49966_(), 3);
				}
				return true;
			}
		}
		return false;
	}

	private static boolean whisperAboutTarget(ServerLevel level, ServerPlayer target) {
		List<ServerPlayer> others = level.m_6907_().stream()
				.filter(player -> !player.m_20148_().equals(target.m_20148_()))
				.toList();
		if (others.isEmpty()) {
			return sendPrivateMessageAndReturn(target);
		}

		ServerPlayer listener = others.get(level.f_46441_.m_188503_(others.size()));
		String[] messages = {
				target.m_36316_().getName() + " cannot see this message",
				"ask them where their missing item went",
				"do not tell them what your sign says",
				"they have been repeating my movements",
				"watch them when the footsteps begin",
				"one of their memories is mine"
		};
		sendLocalhostChat(listener, messages[level.f_46441_.m_188503_(messages.length)]);
		return true;
	}

	private static boolean sendPrivateMessageAndReturn(ServerPlayer player) {
		sendPrivateMessage(player);
		return true;
	}

	private static boolean placeTorchTrail(ServerLevel level, ServerPlayer player) {
		Direction behind = player.m_6350_().m_122424_();
		int placed = 0;
		for (int distance = 3; distance <= 15; distance += 3) {
			BlockPos column = player.m_20183_().m_5484_(behind, distance);
			for (int y = 3; y >= -5; y--) {
				BlockPos pos = column.m_7918_(0, y, 0);
				BlockState candidate = distance % 6 == 0 ? Blocks.f_50174_.m_49966_() : Blocks.f_50081_.m_49966_();
				if (level.m_8055_(pos).m_60795_() && candidate.m_60710_(level, pos)) {
					level.m_7731_(pos, candidate, 3);
					placed++;
					break;
				}
			}
		}
		return placed > 0;
	}
}
