/*
 * Runs a small command script for the game engine. loadScript decodes a binary resource into
 * string-array commands. processNext is then called again and again: it moves commands one at a
 * time into a pending list and polls each pending command against GameEngine. A command whose
 * boolean engine call returns true, or whose engine call returns nothing, leaves pending and sets
 * canAdvance, which lets the next call start the head of the command list. processNext returns
 * false once the list is empty and the last started command has finished or released early.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

public final class ScriptRunner implements GameConfig {
	/**
	 * Commands not yet started, in file order; processNext always takes them from index 0.
	 */
	private Vector commands = new Vector();	// 从脚本加载的所有指令
	/**
	 * Started commands still being polled; it can hold more than one when a hold-flagged opcode 6
	 * or 23 command has let the next command start before finishing.
	 */
	private Vector pending = new Vector();		// 待处理指令队列
	/**
	 * Starts true so the first processNext call loads the first command; it is set false whenever
	 * a command is loaded and true when that command finishes or releases early.
	 */
	private boolean canAdvance = true;			// 是否可以前进到下一条指令
	private int opcode;							// 当前处理的指令
	/**
	 * A single counter, so only one opcode 7 wait can count down at a time; waitStarted marks that
	 * it has been armed.
	 */
	private long waitTicks = 0L;				// 等待时间计数器
	private boolean waitStarted = false;			// 等待是否已开始
	/**
	 * Shared by opcodes 6 and 23: true while a hold-flagged command has already released
	 * advancement but is still pending.
	 */
	private boolean holding = false;				// 是否处于保持状态

	/** 从文件加载脚本指令 */
	public final void loadScript(String scriptName) {
		// Any class's getResourceAsStream works here; the leading slash makes the path resolve
		// from the classpath root, e.g. "intro" becomes "/intro.dat".
		Class stringClass = "".getClass();
		String resourcePath = "/" + scriptName + ".dat";
		InputStream stream = stringClass.getResourceAsStream(resourcePath);
		DataInputStream dataStream = new DataInputStream(stream);

		try {
			//" 读取脚本命令总数"
			int commandsNum = dataStream.readInt();

			//"遍历并解析每个命令"
			for(int i = 0; i < commandsNum; ++i) {
				// Each record is an opcode byte followed by an opcode-specific payload; bytes
				// outside 1 to 29 read no payload and add no entry.
				byte cmd = dataStream.readByte();
				int value1;
				int value2;
				int value3;
				int value4;
				byte byteValue;

				switch(cmd) {
					case 1:
						value1 = dataStream.readInt();
						value2 = dataStream.readInt();
						value3 = dataStream.readInt();
						value4 = dataStream.readInt();
						byteValue = dataStream.readByte();
						// Every entry stores the opcode as its first string and the payload values
						// as decimal strings in read order, which processNext parses back by
						// position; bytes keep their sign, so a byte of -1 is stored as "-1".
						commands.addElement(new String[]{"1", value1 + "", value2 + "", value3 + "", value4 + "", byteValue + ""});
						break;
					case 2:
						value1 = dataStream.readInt();
						commands.addElement(new String[]{"2", value1 + ""});
						break;
					case 3:
						// readByte is sign-extended into the int variable, so the stored string is
						// still the byte's signed value.
						value1 = dataStream.readByte();
						value2 = dataStream.readInt();
						value3 = dataStream.readInt();
						value4 = dataStream.readByte();
						int value5 = dataStream.readInt();
						int value6 = dataStream.readInt();
						commands.addElement(new String[]{"3", value1 + "", value2 + "", value3 + "", value4 + "", value5 + "", value6 + ""});
						break;
					case 4:
						value1 = dataStream.readInt();
						commands.addElement(new String[]{"4", value1 + ""});
						break;
					case 5:
						String targetName = dataStream.readUTF();
						byte firstByte = dataStream.readByte();
						byteValue = dataStream.readByte();
						commands.addElement(new String[]{"5", targetName, firstByte + "", byteValue + ""});
						break;
					case 6:
						value1 = dataStream.readInt();
						value2 = dataStream.readInt();
						value3 = dataStream.readInt();
						byteValue = dataStream.readByte();
						commands.addElement(new String[]{"6", value1 + "", value2 + "", value3 + "", byteValue + ""});
						break;
					case 7:
						value1 = dataStream.readInt();
						commands.addElement(new String[]{"7", value1 + ""});
						break;
					case 8:
						value1 = dataStream.readInt();
						value2 = dataStream.readInt();
						byteValue = dataStream.readByte();
						commands.addElement(new String[]{"8", value1 + "", value2 + "", byteValue + ""});
						break;
					case 9:
						String taskId = dataStream.readUTF();
						commands.addElement(new String[]{"9", taskId});
						break;
					case 10:
						value1 = dataStream.readInt();
						commands.addElement(new String[]{"10", value1 + ""});
						break;
					case 11:
						String npcName = dataStream.readUTF();
						commands.addElement(new String[]{"11", npcName});
						break;
					case 12:
						byteValue = dataStream.readByte();
						value1 = dataStream.readByte();
						commands.addElement(new String[]{"12", byteValue + "", value1 + ""});
						break;
					case 13:
						// The int is read and stored first, then the two bytes, matching the
						// positions processNext reads for opcode 13.
						value2 = dataStream.readInt();
						byteValue = dataStream.readByte();
						value1 = dataStream.readByte();
						commands.addElement(new String[]{"13", value2 + "", byteValue + "", value1 + ""});
						break;
					case 14:
						byteValue = dataStream.readByte();
						commands.addElement(new String[]{"14", byteValue + ""});
						break;
					case 15:
						commands.addElement(new String[]{"15"});
						break;
					case 16:
						commands.addElement(new String[]{"16"});
						break;
					case 17:
						commands.addElement(new String[]{"17"});
						break;
					case 18:
						value2 = dataStream.readInt();
						commands.addElement(new String[]{"18", value2 + ""});
						break;
					case 19:
						value2 = dataStream.readInt();
						commands.addElement(new String[]{"19", value2 + ""});
						break;
					case 20:
						value1 = dataStream.readInt();
						value2 = dataStream.readInt();
						value3 = dataStream.readInt();
						commands.addElement(new String[]{"20", value1 + "", value2 + "", value3 + ""});
						break;
					case 21:
						value1 = dataStream.readInt();
						commands.addElement(new String[]{"21", value1 + ""});
						break;
					case 22:
						value1 = dataStream.readInt();
						value2 = dataStream.readInt();
						commands.addElement(new String[]{"22", value1 + "", value2 + ""});
						break;
					case 23:
						value1 = dataStream.readInt();
						value2 = dataStream.readInt();
						byteValue = dataStream.readByte();
						commands.addElement(new String[]{"23", value1 + "", value2 + "", byteValue + ""});
						break;
					case 24:
						String teamName = dataStream.readUTF();
						commands.addElement(new String[]{"24", teamName});
						break;
					case 25:
						commands.addElement(new String[]{"25"});
						break;
					case 26:
						String leaderName = dataStream.readUTF();
						commands.addElement(new String[]{"26", leaderName});
						break;
					case 27:
						commands.addElement(new String[]{"27"});
						break;
					case 28:
						commands.addElement(new String[]{"28"});
						break;
					case 29:
						byteValue = dataStream.readByte();
						value1 = dataStream.readByte();
						commands.addElement(new String[]{"29", byteValue + "", value1 + ""});
				}
			}
			// Reached only when every record was read.
			dataStream.close();
		} catch (Exception e) {
			// Entries added before a failure stay in the list, so a truncated file yields a
			// shorter script; a missing resource gives a null stream, so the first readInt throws
			// and nothing is added.
			e.printStackTrace();
		}

	}

	/** 处理下一条待处理的指令 */
	public final boolean processNext() {
		//"遍历待处理指令"
		for(int i = 0; i < this.pending.size(); ++i) {
			//"获取当前指令"
			String[] currentCmd = (String[])this.pending.elementAt(i);
			// Size before the switch, compared afterwards to detect whether this command was
			// removed.
			int pendingCount = this.pending.size();
			//"解析指令的操作码"
			this.opcode = Integer.parseInt(currentCmd[0]);

			// All cases share one switch scope, so the locals declared in case 1 (x, y, b1, b3)
			// are reassigned by later cases.
			byte b4;
			//"根据操作码执行对应指令"
			switch(this.opcode) {
				case 1:
					//"移动主角到指定位置"
					int x = Integer.parseInt(currentCmd[1]);
					int y = Integer.parseInt(currentCmd[2]);
					int b1 = Integer.parseInt(currentCmd[3]);
					int b2 = Integer.parseInt(currentCmd[4]);
					byte b3 = Byte.parseByte(currentCmd[5]);
					// A false result leaves the command pending and canAdvance false, so it is
					// retried on the next call and nothing after it starts.
					if (GameEngine.getInstance().moveHero(x, y, b1, b2, b3)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 2:
					//"切换主角方向"
					b1 = Integer.parseInt(currentCmd[1]);
					GameEngine.getInstance().changeOrient(b1);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 3:
					// No engine action is known for this command; it completes so the script goes on.
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				// loadScript only stores opcodes 1 to 29, and each one has a case here.
				default:
					break;
				case 4:
					//"开始与Boss战斗"
					b1 = Integer.parseInt(currentCmd[1]);
					if (GameEngine.getInstance().startBattle(b1)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 5:
					//"主角走动和打Npc"
					String targetName = currentCmd[1];
					b3 = Byte.parseByte(currentCmd[2]);
					b4 = Byte.parseByte(currentCmd[3]);
					if (GameEngine.getInstance().attackNpc(targetName, b3, b4)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 6:
					//"主角走动和打怪"
					x = Integer.parseInt(currentCmd[1]);
					y = Integer.parseInt(currentCmd[2]);
					b1 = Integer.parseInt(currentCmd[3]);
					b3 = Byte.parseByte(currentCmd[4]);
					// Hold flag 1 releases advancement on the first poll but keeps the command
					// pending, so the next script command starts alongside it. Because holding is
					// shared, another flag-1 command polled while it is set does not release. With
					// flag 0 the command blocks until huntMonster returns true.
					if (b3 == 1 && !holding) {
						this.canAdvance = true;
						this.holding = true;
					}
					if (GameEngine.getInstance().huntMonster(x, y, b1)) {
						// A flag-1 command has already released advancement, so on completion it
						// is only removed and holding is cleared.
						if (b3 == 0) {
							this.canAdvance = true;
						}
						this.pending.removeElementAt(i);
						this.holding = false;
					}
					break;
				case 7:
					//"等待指定的帧数"
					if(!waitStarted) {
						// The count is read only when arming, so later polls keep decrementing the
						// same counter.
						this.waitTicks = Integer.parseInt(currentCmd[1]);
						this.waitStarted = true;
					}
					// The post-decrement tests the old value, so a count of N completes on poll
					// N+2, counting the arming poll; for N=2 the tested values are 2, 1, 0, -1.
					// The !canAdvance test stops it completing in a pass where an earlier pending
					// command already set canAdvance; it then finishes on the next pass.
					if(this.waitTicks -- <0L && !canAdvance) {
						this.canAdvance = true;
						this.waitStarted = false;
						this.pending.removeElementAt(i);
					}
					break;
				case 8:
					//"指定位置使用技能"
					x = Integer.parseInt(currentCmd[1]);
					y = Integer.parseInt(currentCmd[2]);
					b3 = Byte.parseByte(currentCmd[3]);
					GameEngine.getInstance().castSkillAt(x, y, b3);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 9:
					//"激活任务"
					String taskName = currentCmd[1];
					if (GameEngine.getInstance().activateTask(taskName)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
						// Logs the task id to standard output once the task is active.
						System.out.println("脚本创建的任务：任务ID是:" + taskName);
					}
					break;
				case 10:
					//"前往指定NPC（查找最近的）"
					b1 = Integer.parseInt(currentCmd[1]);
					// Narrowed from the stored int, so only its low 8 bits reach the engine; for
					// example, 300 becomes 44.
					GameEngine.getInstance().goToNearestNpc((byte)b1);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 11:
					//"点击NPC"
					String npcName = currentCmd[1];
					if (GameEngine.getInstance().clickNpc(npcName)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 12:
					//"加点"
					b3 = Byte.parseByte(currentCmd[1]);
					b4 = Byte.parseByte(currentCmd[2]);
					GameEngine.getInstance().addAttributePoint(b3, b4);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 13:
					//"检查任务状态："
					x = Integer.parseInt(currentCmd[1]);
					b3 = Byte.parseByte(currentCmd[2]);
					b4 = Byte.parseByte(currentCmd[3]);
					if (GameEngine.getInstance().checkTaskState(x, b3, b4)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 14:
					//"使用技能点"
					b3 = Byte.parseByte(currentCmd[1]);
					if (GameEngine.getInstance().useSkillPoint(b3)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 15:
					//"检查PanelTE状态"
					if (GameEngine.getInstance().checkPanelTe()) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 16:
					//"检查是否到达装载点"
					if (GameEngine.getInstance().isAtLoadPoint()) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 17:
					//"检查是否在安全传送点"
					if (GameEngine.getInstance().isAtTransferPoint()) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 18:
					//"前往指定装载点"
					x = Integer.parseInt(currentCmd[1]);
					GameEngine.getInstance().goToLoadPoint(x);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 19:
					//"点击传送点"
					x = Integer.parseInt(currentCmd[1]);
					GameEngine.getInstance().clickTransferPoint(x);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 20:
					//"前往出口位置"
					x = Integer.parseInt(currentCmd[1]);
					y = Integer.parseInt(currentCmd[2]);
					b1 = Integer.parseInt(currentCmd[3]);
					if (GameEngine.getInstance().goToExitPosition(x, y, b1)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 21:
					//"前往NPC"
					x = Integer.parseInt(currentCmd[1]);
					GameEngine.getInstance().goToNpc(x);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 22:
					//"禁止关闭指定位置"
					x = Integer.parseInt(currentCmd[1]);
					y = Integer.parseInt(currentCmd[2]);
					if (GameEngine.getInstance().forbidClose(x, y)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 23:
					//"移动到怪物"
					x = Integer.parseInt(currentCmd[1]);
					y = Integer.parseInt(currentCmd[2]);
					b3 = Byte.parseByte(currentCmd[3]);
					// Same hold-flag handling as opcode 6, with completion decided by
					// moveToMonster.
					if (b3 == 1 && !holding) {
						this.canAdvance = true;
						this.holding = true;
					}
					if (GameEngine.getInstance().moveToMonster(x, y)) {
						if (b3 == 0) {
							this.canAdvance = true;
						}
						this.pending.removeElementAt(i);
						this.holding = false;
					}
					break;
				case 24:
					//"加入/离开队伍"
					String teamCommand = currentCmd[1];
					// Like the other engine calls that return nothing, this completes on its first
					// poll.
					GameEngine.getInstance().joinTeam(teamCommand);
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 25:
					//"离开所有队伍"
					GameEngine.getInstance().leaveTeam();
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 26:
					//"跟随队长"
					String leaderName = currentCmd[1];
					if (GameEngine.getInstance().followLeader(leaderName)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 27:
					//"准备攻击"
					GameEngine.getInstance().prepareAttack();
					this.canAdvance = true;
					this.pending.removeElementAt(i);
					break;
				case 28:
					//"检查是否错过传送"
					if (GameEngine.getInstance().checkMissedTransfer()) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
					break;
				case 29:
					//"等待队员跟上"
					b3 = Byte.parseByte(currentCmd[1]);
					b4 = Byte.parseByte(currentCmd[2]);
					if (GameEngine.getInstance().waitForTeammates(b3, b4)) {
						this.canAdvance = true;
						this.pending.removeElementAt(i);
					}
			}
			// A command removed above moves the next one to index i, which is polled next.
			if (this.pending.size() < pendingCount) {
				--i;
			}
		}

		//"如果没有更多指令且可以前进，清空所有"
		if (this.commands.isEmpty() && this.canAdvance) {
			// Reached when the list is empty and the last command finished or released early.
			// pending is left as it is, so a still-held command is not cleared. Returning false
			// tells the caller there is nothing left to start.
			this.commands = new Vector();
			return false;
		} else {
			//"如果可以前进，加载下一条指令"
			if (this.canAdvance) {
				// commands is non-empty here because the empty case returned above; the new entry
				// is first polled on the next call, not this one.
				this.pending.addElement(this.commands.elementAt(0));
				this.commands.removeElementAt(0);
				this.canAdvance = false;
			}

			// Also true while the last command is still pending, because canAdvance is false then.
			return true;
		}
	}
}
